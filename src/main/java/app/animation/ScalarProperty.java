/*
 * Base for a named scalar whose subclasses read it from and write it to a target of type T, with a
 * fixed multiplier applied on every scaled write.
 */
package app.animation;

/**
 * Base class for animatable scalar properties.
 */
public abstract class ScalarProperty<T> {
    public String name;
    public float currentValue;
    public boolean targetSet = false;
    public float scale;
    public int type;

    public ScalarProperty( String name, float scale ) {
        this.name = name;
        this.scale = scale;
        this.type = 0;
    }

    public void onFinish( T act ) {
    }

    public ScalarProperty withValue( float value ) {
        currentValue = value;
        targetSet = true;
        return this;
    }

    /**
     * A value set through withValue is kept; otherwise the target's current value is read.
     */
    public void captureValue( T act ) {
        if ( !targetSet ) {
            currentValue = readValue( act );
        }
    }

    public void applyScaled( T act, float scaler ) {
        // Example: scale 0.5 and scaler 10 write 5.
        writeValue( act, scaler * scale );
    }

    public abstract float readValue( T value );

    public abstract void writeValue( T value, float scale );
}
