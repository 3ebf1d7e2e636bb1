/*
 * Keeps a helper at a fixed offset from a motion. The offset is stored in units; updateScreenPoint
 * converts it to pixels, adds the motion's offset and divides by scale. Setting a new offset
 * through moveTo runs endDrag, which pushes the resulting point to the helper.
 */
package app.animation;

import math.Units;
import math.Vec2;

/**
 * Target that moves its helper to a fixed point relative to the motion's offset.
 */
public class CursorFollower extends AnimationTarget {
    public Vec2 screenPoint;
    /**
     * Offset in units, not pixels; updateScreenPoint converts it.
     */
    public Vec2 position;

    public CursorFollower() {
        this( 0.0F );
    }

    public CursorFollower( float x ) {
        this( x, 0.0F );
    }

    public CursorFollower( float x, float y ) {
        initialize();
        position = new Vec2( x, y );
    }

    @Override
    public boolean onDetach() {
        clearTracking();
        return super.onDetach();
    }

    public final void updateScreenPoint() {
        if ( screenPoint == null ) {
            screenPoint = new Vec2();
        }

        // Both axes are divided by scale after the motion offset is added, so a scale of 2 halves
        // the sum.
        screenPoint.set( ( Units.toPixels( position.x ) + motion.getOffset().x ) / scale, ( Units.toPixels( position.y ) + motion.getOffset().y ) / scale );
    }

    public final void refreshIfTracked() {
        if ( isValid( spring ) ) {
            pushPoint();
        }
    }

    public final void clearTracking() {
        stopTracking();
    }

    public final void setOffset( float x, float y ) {
        position.set( x, y );
    }

    public void restart() {
        endDrag();
    }

    public void moveToX( float x ) {
        moveTo( x, 0.0F );
    }

    public void moveTo( float x, float y ) {
        setOffset( x, y );
        restart();
    }

    public final void pushPoint() {
        updateScreenPoint();
        helper.moveToVector( screenPoint );
    }

    @Override
    public void updateState() {
        // Copies the motion's position into the pointer before the base update runs.
        pointer.point.copyFrom( motion.getPosition() );
        super.updateState();
    }

    @Override
    public void endDrag() {
        super.endDrag();
        // Without a helper, the point is pushed only if the spring is valid; with a helper, it is
        // pushed directly.
        if ( helper == null ) {
            refreshIfTracked();
        } else {
            pushPoint();
        }

    }

    @Override
    public int kind() {
        return 4;
    }
}
