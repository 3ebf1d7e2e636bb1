/*
 * Mutable command record. The constructor fixes a code, a name and a flag word. Channel id, retry
 * count and timestamp are set later through setters, and attempts only grows through
 * incrementAttempts. Callers read the state back through getters and isSilent.
 */
package app.transfer.protocol;

public class PacketCommand {
    public int code;
    public String name;
    public int channelId;
    public int flag;
    public int retryCount;
    public int attempts;
    public long timestamp;

    public PacketCommand(int code, String name, int flag) {
        this.code = code;
        this.name = name;
        this.flag = flag;
    }

    public PacketCommand(int code, String name) {
        // Defaults the flag to 0, so isSilent is false.
        this(code, name, 0);
    }

    public int getCode() {
        return code;
    }

    public int getFlag() {
        return flag;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public String getName() {
        return name;
    }

    public int getAttempts() {
        return attempts;
    }

    public int getChannelId() {
        return channelId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void incrementAttempts() {
        // Plain increment with no cap or synchronization. Any limit against retryCount is left to
        // callers.
        attempts++;
    }

    public boolean isSilent() {
        // Tests bit 0x100 alone. Example: a flag of 0x101 gives true, and 0x001 gives false.
        return (flag & 0x100) > 0;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setChannelId(int channelId) {
        this.channelId = channelId;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public String toString() {
        // Lists only code, name and flag; channel, retries, attempts and timestamp are left out.
        return "PacketCommand -- :(" + code + ", " + name + ") mFlag:" + flag;
    }
}
