package vcard;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * One property line of a vCard after parsing: its name, parameters (TYPE values are kept as a
 * set-like list, bare 2.1 parameters count as TYPE), its decoded value split into its ';' parts,
 * and the raw bytes of a BASE64 value.
 */
public class VCardProperty {
    private final String name;
    private final Map<String, List<String>> params = new HashMap<>();
    private List<String> values = new ArrayList<>();
    private byte[] bytes;

    public VCardProperty(String name) {
        this.name = name.toUpperCase(Locale.US);
    }

    public String getName() {
        return name;
    }

    public void addParameter(String key, String value) {
        String k = key.toUpperCase(Locale.US);
        List<String> list = params.get(k);
        if (list == null) {
            list = new ArrayList<>();
            params.put(k, list);
        }
        list.add(value);
    }

    public List<String> getParameters(String key) {
        List<String> list = params.get(key.toUpperCase(Locale.US));
        return list == null ? Collections.<String>emptyList() : list;
    }

    /** The TYPE parameters in upper case (HOME, CELL, PREF, X-...). */
    public List<String> getTypes() {
        List<String> types = new ArrayList<>();
        for (String t : getParameters("TYPE")) {
            for (String part : t.split(",")) {
                if (!part.isEmpty()) {
                    types.add(part.toUpperCase(Locale.US));
                }
            }
        }
        return types;
    }

    public void setValues(List<String> values) {
        this.values = values;
    }

    public List<String> getValues() {
        return values;
    }

    /** The whole value (the parts joined back with ';'). */
    public String getValue() {
        return String.join(";", values);
    }

    public void setBytes(byte[] bytes) {
        this.bytes = bytes;
    }

    public byte[] getBytes() {
        return bytes;
    }

    @Override
    public String toString() {
        return name + params + ":" + values;
    }
}
