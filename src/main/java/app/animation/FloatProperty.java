/*
 * Animates a float held in the property itself: reads return the stored value, writes replace it,
 * and captureValue also copies the captured value into the target's position.x.
 */
package app.animation;

/**
 * Float property applied to a ScanPrepper.
 */
public class FloatProperty extends ScalarProperty<ScanPrepper> {
    public float value;

    public FloatProperty( float value ) {
        this( "floatValue", value );
    }

    public FloatProperty( String name, float value ) {
        this( name, value, 1.0F );
    }

    public FloatProperty( String name, float value, float scale ) {
        super( name, scale );
        this.value = value;
    }

    @Override
    public void captureValue( ScanPrepper act ) {
        super.captureValue( act );
        act.position.x = currentValue;
    }

    @Override
    public float readValue( ScanPrepper act ) {
        return value;
    }

    @Override
    public void writeValue( ScanPrepper act, float scale ) {
        value = scale;
    }

    @Override
    public void onFinish( ScanPrepper act ) {
        // Example: with the default scale of 1 and a velocity.x of 3, value becomes 3.
        applyScaled( act, act.velocity.x );
    }
}
