/*
 * Holds the data rows of one stored raw contact in the same data classes VCardEntry uses, so they
 * can be compared element by element with a parsed vCard. Each add method creates its list on
 * first use, so a getter returns null for a kind with no rows. DeduplicationHelper.addData fills
 * an entry row by row, and isSameContact reads it through the getters.
 */
package contacts.dedup;

import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

import com.android.vcard.VCardEntry;

import java.util.ArrayList;
import java.util.List;

public class RawContactEntry extends VCardEntry {
    /**
     * Final and changed in place by addData, so unlike the lists it is never null.
     */
    public final VCardEntry.NameData name = new VCardEntry.NameData();
    public List<VCardEntry.EmailData> emails;
    public List<VCardEntry.PhoneData> phones;
    public List<VCardEntry.PostalData> postalAddresses;
    public List<VCardEntry.OrganizationData> organizations;
    public List<VCardEntry.WebsiteData> websites;
    public List<VCardEntry.PhotoData> photos;
    public List<VCardEntry.NicknameData> nicknames;
    public List<VCardEntry.ImData> ims;
    public List<VCardEntry.NoteData> notes;
    public List<VCardEntry.SipData> sipAddresses;
    public VCardEntry.BirthdayData event;
    /**
     * Kept because PostalData.fromParts needs the vCard type when building each address.
     */
    public final int vcardType;
    /**
     * Set from the row's _id column; findSameRawContactId returns it as the match.
     */
    public long rawContactId;

    public RawContactEntry(int vcardType) {
        super(vcardType);
        this.vcardType = vcardType;
    }

    public void addEmail(int type, String address, String label, boolean isPrimary) {
        if (this.emails == null) {
            this.emails = new ArrayList();
        }

        this.emails.add(new VCardEntry.EmailData(address, type, label, isPrimary));
    }

    public void addIm(int protocol, String customProtocol, String data, int type, boolean isPrimary) {
        if (this.ims == null) {
            this.ims = new ArrayList();
        }

        this.ims.add(new VCardEntry.ImData(protocol, customProtocol, data, type, isPrimary));
    }

    public void addOrganization(String company, String department, String title, String phoneticName, int type, boolean isPrimary) {
        if (this.organizations == null) {
            this.organizations = new ArrayList();
        }

        this.organizations.add(new VCardEntry.OrganizationData(company, department, title, phoneticName, type, isPrimary));
    }

    public void addNickname(String nickname) {
        if (this.nicknames == null) {
            this.nicknames = new ArrayList();
        }

        this.nicknames.add(new VCardEntry.NicknameData(nickname));
    }

    public void addNote(String note) {
        if (this.notes == null) {
            this.notes = new ArrayList(1);
        }

        this.notes.add(new VCardEntry.NoteData(note));
    }

    public void addPhone(int type, String number, String label, boolean isPrimary) {
        if (this.phones == null) {
            this.phones = new ArrayList();
        }

        // Trimming and PhoneNumberUtils.normalizeNumber remove formatting, so a stored " 123-456 "
        // becomes "123456" before it is compared with vCard phones.
        String trimmed = number.trim();
        String normalized = PhoneNumberUtils.normalizeNumber(trimmed);
        // fall back to the trimmed number when normalization yields nothing
        String phoneNumber = !TextUtils.isEmpty(normalized) ? normalized : trimmed;
        VCardEntry.PhoneData phone = new VCardEntry.PhoneData(phoneNumber, type, label, isPrimary);
        this.phones.add(phone);
    }

    public void addPhoto(String type, byte[] photoBytes, boolean isPrimary) {
        if (this.photos == null) {
            this.photos = new ArrayList(1);
        }

        VCardEntry.PhotoData photo = new VCardEntry.PhotoData(type, photoBytes, isPrimary);
        this.photos.add(photo);
    }

    public void addPostalAddress(int type, List<String> addressArray, String label, boolean isPrimary) {
        if (this.postalAddresses == null) {
            this.postalAddresses = new ArrayList(0);
        }

        this.postalAddresses.add(VCardEntry.PostalData.fromParts(addressArray, type, label, isPrimary, this.vcardType));
    }

    public void addSipAddress(String address, int type, String label, boolean isPrimary) {
        if (this.sipAddresses == null) {
            this.sipAddresses = new ArrayList();
        }

        this.sipAddresses.add(new VCardEntry.SipData(address, type, label, isPrimary));
    }

    public void addWebsite(String website) {
        if (this.websites == null) {
            this.websites = new ArrayList(1);
        }

        this.websites.add(new VCardEntry.WebsiteData(website));
    }

    /**
     * Returns null when no event row was read, which matches a vCard without a birthday in
     * isSameContact.
     */
    public String getEventDate() {
        return this.event == null ? null : this.event.getDate();
    }

    public final List<VCardEntry.EmailData> getEmails() {
        return this.emails;
    }

    public VCardEntry.NameData getName() {
        return this.name;
    }

    public final List<VCardEntry.NicknameData> getNicknames() {
        return this.nicknames;
    }

    public final List<VCardEntry.NoteData> getNotes() {
        return this.notes;
    }

    public final List<VCardEntry.OrganizationData> getOrganizations() {
        return this.organizations;
    }

    public final List<VCardEntry.PhoneData> getPhones() {
        return this.phones;
    }

    public final List<VCardEntry.PostalData> getPostalAddresses() {
        return this.postalAddresses;
    }

    public final List<VCardEntry.WebsiteData> getWebsites() {
        return this.websites;
    }

    public long getRawContactId() {
        return this.rawContactId;
    }

    /**
     * Replaces any event set earlier.
     */
    public void setEvent(String date) {
        this.event = new VCardEntry.BirthdayData(date);
    }

    public void setRawContactId(long id) {
        this.rawContactId = id;
    }
}
