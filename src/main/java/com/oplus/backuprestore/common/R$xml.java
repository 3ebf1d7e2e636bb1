/*
 * Holds five named int constants read statically; their values, from 2132017156 up, lie above
 * every R$string value, so the two sets never overlap.
 */
package com.oplus.backuprestore.common;

public final class R$xml {

    public static final int standalone_badge = 2132017156;

    public static final int standalone_badge_gravity_bottom_end = 2132017157;

    public static final int standalone_badge_gravity_bottom_start = 2132017158;

    public static final int standalone_badge_gravity_top_start = 2132017159;

    public static final int standalone_badge_offset = 2132017160;

    private R$xml() {
    }
}
