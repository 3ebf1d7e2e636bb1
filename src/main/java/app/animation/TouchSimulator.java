/*
 * Simulates a touch on a motion. A press moves the motion, applies the pointer point to it and to
 * a second touch motion, and sets up helpers; a release sets the pointer velocity and unbinds. The
 * touch motion is driven by its own very stiff spring, is created in initAssist under the name
 * SimulateTouch, and receives the same target as the main spring. simulateTouch sets pressed and
 * dragTo clears it, and isFinished reports true only while it is false.
 */
package app.animation;

import math.Mathf;
import math.Units;
import math.Vec2;
import motion.Motion;
import physics.Helper;
import physics.Spring;

public class TouchSimulator extends AnimationTarget {
    public Helper touchHelper;
    public Motion touchActor;
    public boolean pressed = false;
    public Spring touchSpring;

    public TouchSimulator() {
        initialize();
        touchSpring = new Spring();
        // This spring is separate from the base spring and drives only touchActor.
        touchSpring.stiffness = 2000000.0F;
        touchSpring.damping = 100.0F;
    }

    @Override
    public boolean onDetach() {
        releaseHelper();
        return super.onDetach();
    }

    public void touchAt( float x, float y ) {
        // The arguments are passed in the order (x, y, 0, 0), so no velocity is applied and the
        // moveBy delta is (x, y).
        simulateTouch( x, y, 0.0F, 0.0F );
    }

    public void simulateTouch( float x, float y, float vx, float vy ) {
        // The motion is moved by the position minus the velocity arguments, then its vector and
        // the touch motion's are zeroed before the pointer point is applied.
        motion.moveBy( x - vx, y - vy );
        motion.attachTarget( this );
        motion.vector.zero();
        if ( touchActor != null ) {
            touchActor.vector.zero();
        }

        pointer.point.set( Units.toPixels( x ), Units.toPixels( y ) );
        applyInput( pointer.point );
        pressed = true;
        // endDrag then calls updateHelper, which moves the helpers to the new point.
        endDrag();
    }

    public final void updateHelper() {
        if ( isValid( spring ) ) {
            helper.moveToVector( pointer.point );
            touchHelper = createHelper( touchSpring, touchActor );
            // touchActor is switched on only if a helper was actually created.
            if ( touchHelper != null ) {
                touchHelper.moveToVector( pointer.point );
                touchActor.setActive( true );
            }

        }
    }

    public final void releaseHelper() {
        // Only when tracking was active does it unbind the touch helper and switch touchActor off.
        if ( stopTracking() ) {
            unbind( touchHelper );
            touchActor.setActive( false );
        }

    }

    public final void moveTo( float x, float y ) {
        // Ignored unless a helper exists.
        if ( helper != null ) {
            pointer.point.set( Units.toPixels( x ), Units.toPixels( y ) );
            helper.moveToVector( pointer.point );
            if ( touchHelper != null ) {
                touchHelper.moveToVector( pointer.point );
            }

        }
    }

    public void dragX( float x ) {
        dragTo( x, 0.0F );
    }

    public void dragTo( float x, float y ) {
        releaseHelper();
        // Example: x 5 with a touchActor.vector.x of -3 gives -5, and a zero vector component
        // gives 0 whatever x is; without touchActor the arguments are used as given.
        if ( touchActor != null ) {
            // Keep the magnitude but take the sign of the touch motion's vector
            x = touchActor.vector.x == 0.0F ? 0.0F : Mathf.abs( x ) * ( touchActor.vector.x / Mathf.abs( touchActor.vector.x ) );
            y = touchActor.vector.y == 0.0F ? 0.0F : Mathf.abs( y ) * ( touchActor.vector.y / Mathf.abs( touchActor.vector.y ) );
        }

        pointer.setVelocity( x, y );
        pressed = false;
        motion.unbindTarget( this );
    }

    public boolean isPressed() {
        return pressed;
    }

    @Override
    public int kind() {
        return 0;
    }

    @Override
    public boolean isFinished() {
        return !pressed;
    }

    /**
     * Empty override, so the base syncAssist is not run.
     */
    @Override
    public void syncAssist() {
    }

    public final void applyInput( Vec2 input ) {
        applyTo( motion, input );
        if ( touchActor != null ) {
            applyTo( touchActor, input );
        }

    }

    public void moveToX( float x ) {
        moveTo( x, 0.0F );
    }

    @Override
    public void setTarget( Motion target ) {
        super.setTarget( target );
        if ( touchSpring != null ) {
            touchSpring.target = target;
        }

    }

    @Override
    public void initAssist() {
        super.initAssist();
        // Unlike ClampedActor, this always replaces maxSpeed with the spring stiffness, and
        // pressAt always replaces it with x.
        motion.setMaxSpeed( spring.stiffness );
        if ( touchSpring != null ) {
            touchActor = createMotion( "SimulateTouch", touchActor );
            touchSpring.assist = touchActor;
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        if ( touchActor != null ) {
            bindMotion( touchActor );
        }

    }

    @Override
    public <T extends AnimationTarget> T pressAt( float x, float y ) {
        if ( motion != null ) {
            motion.setMaxSpeed( x );
        }

        return super.pressAt( x, y );
    }

    @Override
    public void endDrag() {
        super.endDrag();
        updateHelper();
    }
}
