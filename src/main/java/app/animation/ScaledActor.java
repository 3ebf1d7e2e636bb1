/*
 * Extends the clamped actor with a scale that each endDrag applies to the motion and the assist
 * motion and that detaching undoes. The motion's scale from before the first application is saved
 * in appliedScale. onDetach writes it back, then clears it so the next endDrag saves a fresh one.
 */
package app.animation;

import android.graphics.RectF;

import math.Units;

/**
 * Clamped actor that can apply a temporary scale while running.
 */
public class ScaledActor extends ClampedActor {
    public float appliedScale = 0.0F;
    public float pendingScale = 0.0F;

    public ScaledActor() {
        this( 0, ( RectF ) null );
    }

    /**
     * Uses mode 3 with a square rectangle from (min, min) to (max, max).
     */
    public ScaledActor( float min, float max ) {
        this( 3, min, max );
    }

    public void setBoundsXY( float min, float max ) {
        // Example: min 0 and max 100 give (0, 0, 100, 100); a min that is not below max gives an
        // empty rectangle, which setBounds ignores.
        setBounds2( new RectF( min, min, max, max ) );
    }

    public void setBounds2( RectF bounds ) {
        super.setBounds( bounds );
    }

    public ScaledActor( int mode, float min, float max ) {
        this( mode, new RectF( min, min, max, max ) );
    }

    public ScaledActor( int mode, RectF bounds ) {
        super( mode, bounds );
    }

    public void detach() {
        onDetach();
    }

    public ScaledActor withScale( float scale ) {
        pendingScale = scale;
        return this;
    }

    public void refresh() {
        endDrag();
    }

    public void moveBy( float dx, float dy ) {
        // Sets the velocity to the delta converted to pixels, then runs endDrag so the drag
        // restarts with it.
        motion.getVelocity().set( Units.toPixels( dx ), Units.toPixels( dy ) );
        refresh();
    }

    public void moveByX( float dx ) {
        moveBy( dx, 0.0F );
    }

    @Override
    public int kind() {
        return 2;
    }

    @Override
    public void endDrag() {
        super.endDrag();
        // A zero pending scale means none is set. The previous scale is saved so onDetach can
        // restore it; calling endDrag again keeps the first saved value.
        if ( pendingScale != 0.0F ) {
            if ( appliedScale == 0.0F ) {
                appliedScale = motion.lastScale;
            }
            motion.applyScale( pendingScale );
            if ( assistActor != null ) {
                assistActor.applyScale( pendingScale );
            }
        }

    }

    @Override
    public boolean onDetach() {
        // Zero means no scale was saved, so there is nothing to restore.
        if ( appliedScale != 0.0F ) {
            motion.applyScale( appliedScale );
            if ( assistActor != null ) {
                assistActor.applyScale( appliedScale );
            }
            appliedScale = 0.0F;
        }

        return super.onDetach();
    }
}
