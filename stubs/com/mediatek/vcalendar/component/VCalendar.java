// Stand-in for the vendor vCalendar library's calendar component (com.mediatek.vcalendar): the
// VTIMEZONE blocks of the file being imported, shared while its events are built.
package com.mediatek.vcalendar.component;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class VCalendar {
    private static final List<String> TIMEZONES = Collections.synchronizedList(new ArrayList<>());

    private VCalendar() {
    }

    public static List<String> getTimezoneList() {
        return TIMEZONES;
    }
}
