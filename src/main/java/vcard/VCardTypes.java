package vcard;

import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;

import java.util.ArrayList;
import java.util.List;

/** The vCard TYPE parameters of phones, emails and addresses and the contacts provider's types. */
final class VCardTypes {
    private VCardTypes() {
    }

    static int phoneType(List<String> types) {
        boolean fax = types.contains("FAX");
        if (types.contains("CELL")) {
            return Phone.TYPE_MOBILE;
        }
        if (types.contains("PAGER")) {
            return Phone.TYPE_PAGER;
        }
        if (types.contains("WORK")) {
            return fax ? Phone.TYPE_FAX_WORK : Phone.TYPE_WORK;
        }
        if (types.contains("HOME")) {
            return fax ? Phone.TYPE_FAX_HOME : Phone.TYPE_HOME;
        }
        if (types.contains("MAIN")) {
            return Phone.TYPE_MAIN;
        }
        return customLabel(types) != null ? Phone.TYPE_CUSTOM : Phone.TYPE_OTHER;
    }

    static List<String> phoneParams(int type, String label) {
        List<String> p = new ArrayList<>();
        switch (type) {
            case Phone.TYPE_HOME: p.add("HOME"); break;
            case Phone.TYPE_MOBILE: p.add("CELL"); break;
            case Phone.TYPE_WORK: p.add("WORK"); break;
            case Phone.TYPE_FAX_WORK: p.add("WORK"); p.add("FAX"); break;
            case Phone.TYPE_FAX_HOME: p.add("HOME"); p.add("FAX"); break;
            case Phone.TYPE_PAGER: p.add("PAGER"); break;
            case Phone.TYPE_MAIN: p.add("MAIN"); break;
            case Phone.TYPE_CUSTOM: p.add("X-" + (label == null ? "" : label)); break;
            default: p.add("VOICE"); break;
        }
        return p;
    }

    static int emailType(List<String> types) {
        if (types.contains("HOME")) {
            return Email.TYPE_HOME;
        }
        if (types.contains("WORK")) {
            return Email.TYPE_WORK;
        }
        if (types.contains("CELL")) {
            return Email.TYPE_MOBILE;
        }
        return customLabel(types) != null ? Email.TYPE_CUSTOM : Email.TYPE_OTHER;
    }

    static List<String> emailParams(int type, String label) {
        List<String> p = new ArrayList<>();
        switch (type) {
            case Email.TYPE_HOME: p.add("HOME"); break;
            case Email.TYPE_WORK: p.add("WORK"); break;
            case Email.TYPE_MOBILE: p.add("CELL"); break;
            case Email.TYPE_CUSTOM: p.add("X-" + (label == null ? "" : label)); break;
            default: p.add("INTERNET"); break;
        }
        return p;
    }

    static int postalType(List<String> types) {
        if (types.contains("HOME")) {
            return StructuredPostal.TYPE_HOME;
        }
        if (types.contains("WORK")) {
            return StructuredPostal.TYPE_WORK;
        }
        return customLabel(types) != null ? StructuredPostal.TYPE_CUSTOM : StructuredPostal.TYPE_OTHER;
    }

    static List<String> postalParams(int type, String label) {
        List<String> p = new ArrayList<>();
        switch (type) {
            case StructuredPostal.TYPE_HOME: p.add("HOME"); break;
            case StructuredPostal.TYPE_WORK: p.add("WORK"); break;
            case StructuredPostal.TYPE_CUSTOM: p.add("X-" + (label == null ? "" : label)); break;
            default: p.add("POSTAL"); break;
        }
        return p;
    }

    /** The label of an "X-label" type, or null. */
    static String customLabel(List<String> types) {
        for (String t : types) {
            if (t.startsWith("X-")) {
                return t.substring(2);
            }
        }
        return null;
    }
}
