/*
 * Drives a motion toward a pointer point while keeping it inside a rectangle, with the per-frame
 * step chosen by an integer mode. Each updateState call first records in edgeFlags which sides of
 * the motion's bounds the current position lies beyond. applyMode then builds a pointer point and
 * passes it on, in most modes through applyInput, to the motion, the helper and a second assist
 * motion. Modes 1, 2 and 3 create a spring, and through it an assist motion; once an axis is
 * latched as clamped, the pointer follows the assist motion instead of the main one. beginDrag
 * runs again after every endDrag, reseeding the assist motion from the main one and moving the
 * helper to the clamped snap point.
 */
package app.animation;

import android.graphics.RectF;

import math.Vec2;
import motion.Motion;
import physics.Spring;

/**
 * Animation target constrained by bounds with optional correction modes.
 */
public abstract class ClampedActor extends AnimationTarget {
    /**
     * Private copy of the bounds: setBounds copies into it rather than keeping the caller's
     * rectangle, and only non-null, non-empty rectangles replace it.
     */
    public final RectF bounds;
    // Bit flags: 1 = left, 2 = top, 4 = right, 8 = bottom
    public int edgeFlags;
    /**
     * Clamped coordinates that applySnap and applyInput move the helper to.
     */
    public float snapX;
    public float snapY;
    /**
     * Per-axis latches: once set, applyMode takes that axis (mode 1) or the whole point (modes 2
     * and 3) from assistActor. Only clearFlags and updateSnapFlags change them outside applyMode.
     */
    public boolean clampedX;
    public boolean clampedY;
    public Motion assistActor;
    /**
     * 0 passes the motion's own position through unchanged, 1, 2 and 3 are the active modes, and
     * any other value makes applyMode do nothing.
     */
    public int mode;

    public ClampedActor( int mode, RectF bounds ) {
        edgeFlags = 0;
        this.bounds = new RectF();
        this.clampedX = false;
        this.clampedY = false;
        this.snapX = 0.0F;
        this.snapY = 0.0F;
        this.mode = mode;
        // The motion receives the bounds here only if it is already set; otherwise initAssist
        // pushes them later.
        setBounds( bounds );
        if ( isActiveMode() ) {
            // Only active modes get a spring, and initAssist needs it in order to create
            // assistActor.
            spring = new Spring();
            spring.stiffness = 1.0F;
            spring.damping = 0.4F;
        }
    }

    @Override
    public boolean onDetach() {
        motion.unbindTarget( this );
        if ( isActiveMode() ) {
            // Clears tracking and latches so the next start begins unclamped.
            resetAll();
            assistActor.setActive( false );
        }
        return super.onDetach();
    }

    /**
     * Reads edgeFlags, so computeEdges must already have run for the current position, as
     * beginDrag ensures.
     */
    public void updateSnapFlags() {
        this.clampedX = isHorizontalEdge();
        this.clampedY = isVerticalEdge();
        this.snapX = clampX( motion.getPosition().x );
        this.snapY = clampY( motion.getPosition().y );
    }

    /**
     * Example: bounds (0, 0, 100, 100) and point (-5, 120) set bits 1 and 8, giving 9. Null or
     * empty bounds leave the flags at 0, so no edge and no latch is ever reported.
     */
    public void computeEdges( float x, float y ) {
        this.edgeFlags = 0;
        RectF b = this.motion.bounds;
        if ( b != null && !b.isEmpty() ) {
            if ( x < this.motion.bounds.left ) {
                this.edgeFlags |= 1;
            } else if ( x > this.motion.bounds.right ) {
                this.edgeFlags |= 4;
            }

            if ( y < this.motion.bounds.top ) {
                this.edgeFlags |= 2;
            } else if ( y > this.motion.bounds.bottom ) {
                this.edgeFlags |= 8;
            }
        }

    }

    public final void applySnap() {
        if ( isValid( spring ) ) {
            helper.moveTo( snapX, snapY );
        }
    }

    public final void resetAll() {
        stopTracking();
        clearFlags();
    }

    /**
     * Example: with left 0 and right 100, 150 gives 100 and -3 gives 0; null or empty bounds
     * return x unchanged.
     */
    public float clampX( float x ) {
        if ( motion.bounds != null && !motion.bounds.isEmpty() ) {
            if ( x < motion.bounds.left ) {
                return motion.bounds.left;
            }

            if ( x > motion.bounds.right ) {
                return motion.bounds.right;
            }
        }

        return x;
    }

    public float clampY( float y ) {
        if ( motion.bounds != null && !motion.bounds.isEmpty() ) {
            if ( y < motion.bounds.top ) {
                return motion.bounds.top;
            }

            if ( y > motion.bounds.bottom ) {
                return motion.bounds.bottom;
            }
        }

        return y;
    }

    public void applyMode() {
        switch ( mode ) {
            // Each axis is handled on its own: before its latch is set, the snap follows the
            // clamped motion position; after that, the pointer takes that axis from assistActor.
            case 1:
                pointer.point.copyFrom( motion.getPosition() );
                if ( !clampedX ) {
                    snapX = clampX( pointer.point.x );
                } else {
                    pointer.point.x = assistActor.getPosition().x;
                }

                // Latching comes after the snap step, so on the frame an edge is first crossed the
                // pointer still carries the unclamped coordinate while the snap already holds the
                // clamped one.
                if ( isHorizontalEdge() ) {
                    clampedX = true;
                }

                if ( !clampedY ) {
                    snapY = clampY( pointer.point.y );
                } else {
                    pointer.point.y = assistActor.getPosition().y;
                }

                if ( isVerticalEdge() ) {
                    clampedY = true;
                }

                applyInput( pointer.point );
                break;
            // Unlike mode 1, both axes stay free until either latch is set, and every frame the
            // position is beyond an edge halves the velocity.
            case 2:
                if ( !clampedX && !clampedY ) {
                    if ( isAtEdge() ) {
                        motion.setVelocity( motion.getVelocity().scaled( 0.5F ).copy() );
                    }

                    pointer.point.set( clampX( motion.getPosition().x ), clampY( motion.getPosition().y ) );
                    // pointer.point is already clamped, so the snap equals it.
                    snapX = clampX( pointer.point.x );
                    snapY = clampY( pointer.point.y );
                } else {
                    pointer.point.copyFrom( assistActor.getPosition() );
                }

                applyInput( pointer.point );
                break;
            // Same as mode 2, except that reaching an edge stops the motion by zeroing its
            // velocity.
            case 3:
                if ( !clampedX && !clampedY ) {
                    if ( isAtEdge() ) {
                        motion.getVelocity().zero();
                    }

                    pointer.point.set( clampX( motion.getPosition().x ), clampY( motion.getPosition().y ) );
                    snapX = clampX( pointer.point.x );
                    snapY = clampY( pointer.point.y );
                } else {
                    pointer.point.copyFrom( assistActor.getPosition() );
                }

                applyInput( pointer.point );
                break;
            // Mode 0 skips clamping and applyInput, so neither the helper nor assistActor is
            // moved.
            case 0:
                pointer.point.copyFrom( motion.getPosition() );
                applyTo( motion, pointer.point );
                break;
            default:
                break;
        }

    }

    public void beginDrag() {
        // Does nothing unless attachTarget reports success.
        if ( motion.attachTarget( this ) ) {
            if ( isActiveMode() ) {
                computeEdges( motion.getPosition().x, motion.getPosition().y );
                updateSnapFlags();
                assistActor.setActive( true );
                // Seeds the assist motion with the main motion's velocity and position so it
                // continues from where the main one is.
                assistActor.setVelocity( motion.getVelocity() );
                applyTo( assistActor, motion.getPosition() );
                applySnap();
            }

        }
    }

    public final void clearFlags() {
        this.edgeFlags = 0;
        this.clampedX = false;
        this.clampedY = false;
    }

    public void setBounds( RectF bounds ) {
        if ( bounds != null && !bounds.isEmpty() ) {
            this.bounds.set( bounds );
            if ( this.motion != null ) {
                this.motion.setBounds( this.bounds );
                this.motion.attachTarget( this );
            }
        }

    }

    /**
     * The snap point and assistActor are updated only when a helper exists.
     */
    public void applyInput( Vec2 input ) {
        applyTo( motion, input );
        if ( helper != null ) {
            helper.moveTo( snapX, snapY );
            applyTo( assistActor, input );
        }

    }

    @Override
    public void updateState() {
        // Edges are computed before applyMode so that latching and velocity damping see the
        // current position.
        if ( motion.bounds != null ) {
            computeEdges( motion.getPosition().x, motion.getPosition().y );
        }

        applyMode();
        super.updateState();
    }

    @Override
    public boolean isFinished() {
        // Inactive modes finish once the motion has reached its own vector.
        return isActiveMode() ? super.isFinished() : isAt( motion.vector );
    }

    @Override
    public void setTarget( Motion target ) {
        // Inactive modes ignore new targets.
        if ( isActiveMode() ) {
            super.setTarget( target );
        }

    }

    @Override
    public void syncAssist() {
        super.syncAssist();
        if ( assistActor != null ) {
            applyTo( assistActor, pointer.point );
        }

    }

    @Override
    public void initAssist() {
        if ( bounds != null && !bounds.isEmpty() ) {
            motion.setBounds( bounds );
            motion.attachTarget( this );
            // A maxSpeed of exactly 50 is replaced by the spring stiffness, 1.0 as set in the
            // constructor; any other value is kept.
            if ( isActiveMode() && motion.maxSpeed == 50.0F ) {
                motion.setMaxSpeed( spring.stiffness );
            }
        }

        if ( spring != null ) {
            assistActor = createMotion( "Assist", assistActor );
            spring.assist = assistActor;
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        motion.bindTarget( this );
        if ( isActiveMode() ) {
            resetAll();
            bindMotion( assistActor );
        }

    }

    @Override
    public <T extends AnimationTarget> T pressAt( float x, float y ) {
        // Same rule as initAssist, but the replacement is the x argument.
        if ( motion != null && isActiveMode() && motion.maxSpeed == 50.0F ) {
            motion.setMaxSpeed( x );
        }

        return super.pressAt( x, y );
    }

    @Override
    public void endDrag() {
        super.endDrag();
        // Re-runs the drag setup so a new drag starts from the motion's current edges and
        // position.
        beginDrag();
    }

    public final boolean isMoveMode() {
        return mode == 1;
    }

    public final boolean isResizeMode() {
        return mode == 3;
    }

    /**
     * Modes 1, 2 and 3 are active; 0 and any other value are not.
     */
    public final boolean isActiveMode() {
        return isMoveMode() || isResizeMode() || isScaleMode();
    }

    public final boolean isScaleMode() {
        return mode == 2;
    }

    public boolean isBottomEdge() {
        return ( edgeFlags & 8 ) != 0;
    }

    public boolean isAtEdge() {
        return edgeFlags != 0;
    }

    public boolean isLeftEdge() {
        return ( edgeFlags & 1 ) != 0;
    }

    public boolean isRightEdge() {
        return ( edgeFlags & 4 ) != 0;
    }

    public boolean isTopEdge() {
        return ( edgeFlags & 2 ) != 0;
    }

    public boolean isHorizontalEdge() {
        return isLeftEdge() || isRightEdge();
    }

    public boolean isVerticalEdge() {
        return isTopEdge() || isBottomEdge();
    }
}
