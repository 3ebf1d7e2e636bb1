// Stand-in for the vendor UI library's COUICardListHelper (com.coui.appcompat.cardlist), which no
// registry serves.
package com.coui.appcompat.cardlist;

public final class COUICardListHelper {
    private static final int NONE = 0;
    private static final int HEAD = 1;
    private static final int MIDDLE = 2;
    private static final int TAIL = 3;
    private static final int FULL = 4;

    private COUICardListHelper() {
    }

    /** Where an item sits in a card group of count items: 1 first, 2 middle, 3 last, 4 single. */
    public static int getPositionInGroup(int count, int position) {
        if (count <= 0 || position < 0 || position >= count) {
            return NONE;
        }
        if (count == 1) {
            return FULL;
        }
        if (position == 0) {
            return HEAD;
        }
        return position == count - 1 ? TAIL : MIDDLE;
    }
}
