// Stand-in for the vendor vCalendar library's file reader (com.mediatek.vcalendar): reads a
// .vcs/.ics file through the content resolver, unfolds its lines (RFC 5545 3.1) and hands out
// its VEVENT blocks one by one (vCalendar 1.0 quoted-printable soft breaks
// joined too); VTIMEZONE blocks go to VCalendar's timezone list.
package com.mediatek.vcalendar;

import android.content.Context;
import android.net.Uri;

import com.mediatek.vcalendar.component.VCalendar;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class FileOperationHelper {
    private final List<String> events = new ArrayList<>();
    private int next;

    public FileOperationHelper(Uri uri, Context context) throws IOException {
        InputStream in = context.getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IOException("cannot open " + uri);
        }
        List<String> lines = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                boolean continued = !lines.isEmpty() && (line.startsWith(" ") || line.startsWith("\t"));
                int last = lines.size() - 1;
                if (continued) {
                    lines.set(last, lines.get(last) + line.substring(1));
                } else if (last >= 0 && isSoftBreak(lines.get(last))) {
                    // vCalendar 1.0 quoted-printable value: a trailing '=' continues on the next line.
                    String prev = lines.get(last);
                    lines.set(last, prev.substring(0, prev.length() - 1) + line);
                } else if (!line.isEmpty()) {
                    lines.add(line);
                }
            }
        }
        StringBuilder block = null;
        String blockName = null;
        for (String line : lines) {
            String upper = line.toUpperCase();
            if (block == null && (upper.equals("BEGIN:VEVENT") || upper.equals("BEGIN:VTIMEZONE"))) {
                block = new StringBuilder();
                blockName = upper.substring("BEGIN:".length());
            }
            if (block != null) {
                block.append(line).append("\r\n");
                if (upper.equals("END:" + blockName)) {
                    if ("VEVENT".equals(blockName)) {
                        events.add(block.toString());
                    } else {
                        VCalendar.getTimezoneList().add(block.toString());
                    }
                    block = null;
                }
            }
        }
    }

    private static boolean isSoftBreak(String line) {
        int colon = line.indexOf(':');
        return colon > 0 && line.endsWith("=")
                && line.substring(0, colon).toUpperCase().contains("QUOTED-PRINTABLE");
    }

    public boolean hasNextVEvent() {
        return next < events.size();
    }

    public String getNextVEventString() {
        return events.get(next++);
    }

    public int getVEventsCount() {
        return events.size();
    }

    public void close() {
        events.clear();
        next = 0;
    }
}
