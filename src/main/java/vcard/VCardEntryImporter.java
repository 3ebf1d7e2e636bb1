package vcard;

import android.accounts.Account;

import com.android.vcard.VCardEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds a {@link VCardEntry} from each vCard the parser reads (into the given account) and hands
 * it to the listeners, in the order they were added.
 */
public class VCardEntryImporter implements VCardEntryConsumer {
    private final int mVCardType;
    private final Account mAccount;
    private final List<VCardImportListener> mHandlers = new ArrayList<>();
    private VCardEntry mCurrent;

    public VCardEntryImporter(int vcardType, Account account) {
        this.mVCardType = vcardType;
        this.mAccount = account;
    }

    public void addEntryHandler(VCardImportListener handler) {
        mHandlers.add(handler);
    }

    /** Drops a half-read entry, before the importer is used for another stream. */
    public void clear() {
        mCurrent = null;
    }

    @Override
    public void onVCardStarted() {
        for (VCardImportListener h : mHandlers) {
            h.onStart();
        }
    }

    @Override
    public void onVCardEnded() {
        for (VCardImportListener h : mHandlers) {
            h.onEnd();
        }
    }

    @Override
    public void onEntryStarted() {
        mCurrent = new VCardEntry(mVCardType, mAccount);
    }

    @Override
    public void onEntryEnded() {
        VCardEntry entry = mCurrent;
        mCurrent = null;
        if (entry == null) {
            return;
        }
        for (VCardImportListener h : mHandlers) {
            h.onEntryCreated(entry);
        }
    }

    @Override
    public void onPropertyCreated(VCardProperty property) {
        VCardEntry e = mCurrent;
        if (e == null) {
            return;
        }
        List<String> v = property.getValues();
        List<String> types = property.getTypes();
        boolean primary = types.contains("PREF");
        String first = v.isEmpty() ? null : v.get(0);
        switch (property.getName()) {
            case "N":
                VCardEntry.k_2 name = e.t();
                name.C(part(v, 0));
                name.D(part(v, 1));
                name.E(part(v, 2));
                name.F(part(v, 3));
                name.G(part(v, 4));
                break;
            case "FN":
                e.t().k = property.getValue();
                break;
            case "TEL":
                e.addPhone(new VCardEntry.o_2(property.getValue(), VCardTypes.phoneType(types),
                        VCardTypes.customLabel(types), primary));
                break;
            case "EMAIL":
                e.addEmail(new VCardEntry.e_2(property.getValue(), VCardTypes.emailType(types),
                        VCardTypes.customLabel(types), primary));
                break;
            case "ADR":
                e.addPostal(VCardEntry.q_2.c(v, VCardTypes.postalType(types), VCardTypes.customLabel(types),
                        primary, mVCardType));
                break;
            case "ORG":
                e.addOrganization(new VCardEntry.n_2(part(v, 0), part(v, 1), null, null, 1, primary));
                break;
            case "TITLE":
                List<VCardEntry.n_2> orgs = e.w();
                if (orgs != null && !orgs.isEmpty()) {
                    VCardEntry.n_2 last = orgs.remove(orgs.size() - 1);
                    orgs.add(new VCardEntry.n_2(last.getCompany(), last.getDepartment(), property.getValue(),
                            null, last.k(), primary));
                } else {
                    e.addOrganization(new VCardEntry.n_2(null, null, property.getValue(), null, 1, primary));
                }
                break;
            case "NICKNAME":
                e.addNickname(new VCardEntry.l_2(property.getValue()));
                break;
            case "NOTE":
                e.addNote(new VCardEntry.m_2(property.getValue()));
                break;
            case "URL":
                e.addWebsite(new VCardEntry.t_2(property.getValue()));
                break;
            case "BDAY":
                e.setBirthday(first);
                break;
            case "X-SIP":
                e.addSip(new VCardEntry.r_2(property.getValue(), 3, null, primary));
                break;
            case "PHOTO":
                if (property.getBytes() != null) {
                    List<String> fmt = new ArrayList<>(types);
                    fmt.remove("PREF");
                    e.addPhoto(new VCardEntry.p_2(fmt.isEmpty() ? "JPEG" : fmt.get(0), property.getBytes(), primary));
                }
                break;
            default:
                break;
        }
    }

    private static String part(List<String> values, int index) {
        if (index >= values.size()) {
            return null;
        }
        String s = values.get(index);
        return s.isEmpty() ? null : s;
    }
}
