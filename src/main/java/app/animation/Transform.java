/*
 * Holds a translation that defaults to zero and a per-axis scale that defaults to 1, and toString
 * formats all four values.
 */
package app.animation;

/**
 * Simple transform value holder.
 */
public class Transform {
    public float translateX = 0.0F;
    public float translateY = 0.0F;
    public float scaleX = 1.0F;
    public float scaleY = 1.0F;

    @Override
    public String toString() {
        return "Transform{x=" + this.translateX + ", y=" + this.translateY + ", scaleX=" + this.scaleX + ", scaleY=" + this.scaleY + "}";
    }
}
