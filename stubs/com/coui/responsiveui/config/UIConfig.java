// Stand-in for the vendor UI library's UIConfig (com.coui.responsiveui.config), which no registry
// serves: the window's size class and, on foldables, whether the screen is unfolded.
package com.coui.responsiveui.config;

import java.util.Objects;

public class UIConfig {
    public enum Status {
        FOLD, UNFOLD, UNKNOWN
    }

    private final Status mStatus;
    private final int mOrientation;
    private final int mWidthDp;
    private final int mHeightDp;

    public UIConfig(Status status, int orientation, int widthDp, int heightDp) {
        mStatus = status;
        mOrientation = orientation;
        mWidthDp = widthDp;
        mHeightDp = heightDp;
    }

    public Status getStatus() {
        return mStatus;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof UIConfig)) {
            return false;
        }
        UIConfig other = (UIConfig) o;
        return mStatus == other.mStatus && mOrientation == other.mOrientation
                && mWidthDp == other.mWidthDp && mHeightDp == other.mHeightDp;
    }

    @Override
    public int hashCode() {
        return Objects.hash(mStatus, mOrientation, mWidthDp, mHeightDp);
    }

    @Override
    public String toString() {
        return "UIConfig{" + mStatus + ", " + mOrientation + ", " + mWidthDp + "x" + mHeightDp + "dp}";
    }
}
