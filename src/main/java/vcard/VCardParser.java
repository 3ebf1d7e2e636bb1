package vcard;

import android.util.Base64;

import com.android.vcard.exception.VCardException;
import com.android.vcard.exception.VCardVersionException;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Reads the vCards of a stream and hands their properties to the added consumers. Lines are read
 * byte for byte (ISO-8859-1) and each value is decoded by its ENCODING (QUOTED-PRINTABLE, BASE64)
 * and CHARSET (UTF-8 when none is given). Folded lines (a leading space or tab) and
 * quoted-printable soft line breaks are joined. A card whose VERSION is not the parser's is
 * refused with {@link VCardVersionException}.
 */
public abstract class VCardParser {
    private final int mVCardType;
    private final List<VCardEntryConsumer> mConsumers = new ArrayList<>();
    private volatile boolean mCanceled;

    protected VCardParser(int vcardType) {
        this.mVCardType = vcardType;
    }

    /** The VERSION value this parser reads ("2.1", "3.0", "4.0"). */
    protected abstract String getVersion();

    public int getVCardType() {
        return mVCardType;
    }

    public void addInterpreter(VCardEntryConsumer consumer) {
        mConsumers.add(consumer);
    }

    public void cancel() {
        mCanceled = true;
    }

    public void parse(InputStream is) throws IOException, VCardException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is, StandardCharsets.ISO_8859_1));
        for (VCardEntryConsumer c : mConsumers) {
            c.onVCardStarted();
        }
        int depth = 0;
        String line;
        String pending = reader.readLine();
        while (!mCanceled && (line = pending) != null) {
            pending = reader.readLine();
            // Unfold: continuation lines start with a space or a tab.
            while (pending != null && !pending.isEmpty() && (pending.charAt(0) == ' ' || pending.charAt(0) == '\t')
                    && !(line.endsWith("=") && isQuotedPrintable(line))) {
                line = line + pending.substring(1);
                pending = reader.readLine();
            }
            // Quoted-printable soft line breaks.
            while (line.endsWith("=") && isQuotedPrintable(line) && pending != null) {
                line = line.substring(0, line.length() - 1) + pending;
                pending = reader.readLine();
            }
            if (line.trim().isEmpty()) {
                continue;
            }
            int colon = indexOfUnquoted(line, ':');
            if (colon < 0) {
                throw new VCardException("no ':' in line: " + line);
            }
            String head = line.substring(0, colon);
            String rawValue = line.substring(colon + 1);
            VCardProperty property = parseHead(head);
            String name = property.getName();
            if ("BEGIN".equals(name)) {
                if (!"VCARD".equalsIgnoreCase(rawValue.trim())) {
                    throw new VCardException("unknown BEGIN: " + rawValue);
                }
                depth++;
                for (VCardEntryConsumer c : mConsumers) {
                    c.onEntryStarted();
                }
                continue;
            }
            if ("END".equals(name)) {
                if (depth == 0) {
                    throw new VCardException("END without BEGIN");
                }
                depth--;
                for (VCardEntryConsumer c : mConsumers) {
                    c.onEntryEnded();
                }
                continue;
            }
            if (depth == 0) {
                throw new VCardException("property outside a vCard: " + name);
            }
            if ("VERSION".equals(name)) {
                if (!getVersion().equals(rawValue.trim())) {
                    throw new VCardVersionException("version " + rawValue + " is not " + getVersion());
                }
                continue;
            }
            decodeValue(property, rawValue);
            for (VCardEntryConsumer c : mConsumers) {
                c.onPropertyCreated(property);
            }
        }
        if (!mCanceled && depth != 0) {
            throw new VCardException("vCard not ended");
        }
        for (VCardEntryConsumer c : mConsumers) {
            c.onVCardEnded();
        }
    }

    private static boolean isQuotedPrintable(String line) {
        int colon = indexOfUnquoted(line, ':');
        return colon > 0 && line.substring(0, colon).toUpperCase(Locale.US).contains("QUOTED-PRINTABLE");
    }

    private static int indexOfUnquoted(String s, char ch) {
        boolean quoted = false;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '"') {
                quoted = !quoted;
            } else if (c == ch && !quoted) {
                return i;
            }
        }
        return -1;
    }

    private static VCardProperty parseHead(String head) {
        String[] parts = head.split(";");
        String name = parts[0];
        int dot = name.indexOf('.');
        if (dot >= 0) {
            name = name.substring(dot + 1);
        }
        VCardProperty property = new VCardProperty(name);
        for (int i = 1; i < parts.length; i++) {
            String p = parts[i];
            int eq = p.indexOf('=');
            if (eq < 0) {
                property.addParameter("TYPE", p);
            } else {
                property.addParameter(p.substring(0, eq), p.substring(eq + 1).replace("\"", ""));
            }
        }
        return property;
    }

    private void decodeValue(VCardProperty property, String rawValue) {
        List<String> encodings = property.getParameters("ENCODING");
        String encoding = encodings.isEmpty() ? "" : encodings.get(0).toUpperCase(Locale.US);
        List<String> charsets = property.getParameters("CHARSET");
        Charset charset = charsets.isEmpty() ? StandardCharsets.UTF_8 : Charset.forName(charsets.get(0));
        if ("BASE64".equals(encoding) || "B".equals(encoding)) {
            property.setBytes(Base64.decode(rawValue.trim(), Base64.DEFAULT));
            property.setValues(new ArrayList<>());
            return;
        }
        String text;
        if ("QUOTED-PRINTABLE".equals(encoding)) {
            text = new String(decodeQuotedPrintable(rawValue), charset);
        } else {
            text = new String(rawValue.getBytes(StandardCharsets.ISO_8859_1), charset);
        }
        property.setValues(splitAndUnescape(text));
    }

    private static byte[] decodeQuotedPrintable(String s) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '=' && i + 2 < s.length()) {
                out.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
                i += 2;
            } else {
                out.write((byte) c);
            }
        }
        return out.toByteArray();
    }

    /** Splits a value at unescaped ';' and resolves the \; \, \n \\ escapes. */
    static List<String> splitAndUnescape(String text) {
        List<String> parts = new ArrayList<>();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\\' && i + 1 < text.length()) {
                char n = text.charAt(++i);
                if (n == 'n' || n == 'N') {
                    sb.append('\n');
                } else {
                    sb.append(n);
                }
            } else if (c == ';') {
                parts.add(sb.toString());
                sb.setLength(0);
            } else {
                sb.append(c);
            }
        }
        parts.add(sb.toString());
        return parts;
    }
}
