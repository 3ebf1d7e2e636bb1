/*
 * Immutable message carrying an integer type, an arbitrary payload and a protocol version, plus
 * one mutable flags field.
 */
package app.transfer.protocol;

import androidx.annotation.NonNull;

public class Packet {
    public final int type;
    public final Object payload;
    public final int protocolVersion;
    public int flags = 0;

    /**
     * Defaults the protocol version to 1012. KeepAliveFactory uses this constructor.
     */
    public Packet(int type, Object payload) {
        this(1012, type, payload);
    }

    public Packet(int protocolVersion, int type, Object payload) {
        this.protocolVersion = protocolVersion;
        this.type = type;
        this.payload = payload;
    }

    public Object getPayload() {
        return payload;
    }

    /**
     * Same value as getPayload.
     */
    public Object getData() {
        return payload;
    }

    public int getType() {
        return type;
    }

    public int getProtocolVersion() {
        return protocolVersion;
    }

    public int getFlag() {
        return flags;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    @NonNull
    @Override
    public String toString() {
        // Appends hashCode so that log lines can tell apart packets with equal contents.
        return "Packet : mType = " + type + ", " + (payload == null ? null : payload.toString()) +", hash: " + hashCode();
    }
}
