/*
 * Abstract base holding one integer type, which is 0 until setType runs.
 */
package app.transfer.protocol;

public abstract class TypedPacket {
    private int mType;

    public int getType() {
        return mType;
    }

    public void setType(int type) {
        mType = type;
    }
}
