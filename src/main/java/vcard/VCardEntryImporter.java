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
                VCardEntry.NameData name = e.getNameData();
                name.setFamilyName(part(v, 0));
                name.setGivenName(part(v, 1));
                name.setMiddleName(part(v, 2));
                name.setPrefix(part(v, 3));
                name.setSuffix(part(v, 4));
                break;
            case "FN":
                e.getNameData().formattedName = property.getValue();
                break;
            case "TEL":
                e.addPhone(new VCardEntry.PhoneData(property.getValue(), VCardTypes.phoneType(types),
                        VCardTypes.customLabel(types), primary));
                break;
            case "EMAIL":
                e.addEmail(new VCardEntry.EmailData(property.getValue(), VCardTypes.emailType(types),
                        VCardTypes.customLabel(types), primary));
                break;
            case "ADR":
                e.addPostal(VCardEntry.PostalData.fromParts(v, VCardTypes.postalType(types), VCardTypes.customLabel(types),
                        primary, mVCardType));
                break;
            case "ORG":
                e.addOrganization(new VCardEntry.OrganizationData(part(v, 0), part(v, 1), null, null, 1, primary));
                break;
            case "TITLE":
                List<VCardEntry.OrganizationData> orgs = e.getOrganizationList();
                if (orgs != null && !orgs.isEmpty()) {
                    VCardEntry.OrganizationData last = orgs.remove(orgs.size() - 1);
                    orgs.add(new VCardEntry.OrganizationData(last.getCompany(), last.getDepartment(), property.getValue(),
                            null, last.getType(), primary));
                } else {
                    e.addOrganization(new VCardEntry.OrganizationData(null, null, property.getValue(), null, 1, primary));
                }
                break;
            case "NICKNAME":
                e.addNickname(new VCardEntry.NicknameData(property.getValue()));
                break;
            case "NOTE":
                e.addNote(new VCardEntry.NoteData(property.getValue()));
                break;
            case "URL":
                e.addWebsite(new VCardEntry.WebsiteData(property.getValue()));
                break;
            case "BDAY":
                e.setBirthday(first);
                break;
            case "X-SIP":
                e.addSip(new VCardEntry.SipData(property.getValue(), 3, null, primary));
                break;
            case "PHOTO":
                if (property.getBytes() != null) {
                    List<String> fmt = new ArrayList<>(types);
                    fmt.remove("PREF");
                    e.addPhoto(new VCardEntry.PhotoData(fmt.isEmpty() ? "JPEG" : fmt.get(0), property.getBytes(), primary));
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
