package contacts.dedup;

import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

import com.android.vcard.VCardEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * All collection fields stay null until their first add, and the getters return that null.
 * isSubsetOf treats null the same as an empty list.
 */
public class RawContactEntry extends VCardEntry {
    public final VCardEntry.k_2 name = new VCardEntry.k_2();
    public List<VCardEntry.e_2> emails;
    public List<VCardEntry.o_2> phones;
    public List<VCardEntry.q_2> postalAddresses;
    public List<VCardEntry.n_2> organizations;
    public List<VCardEntry.t_2> websites;
    public List<VCardEntry.p_2> photos;
    public List<VCardEntry.l_2> nicknames;
    public List<VCardEntry.h_2> ims;
    public List<VCardEntry.m_2> notes;
    public List<VCardEntry.r_2> sipAddresses;
    public VCardEntry.d_2 event;
    public final int vcardType;
    public long rawContactId;

    public RawContactEntry(int vcardType) {
        super(vcardType);
        this.vcardType = vcardType;
    }

    public void addEmail(int type, String address, String label, boolean isPrimary) {
        if (this.emails == null) {
            this.emails = new ArrayList();
        }

        this.emails.add(new VCardEntry.e_2(address, type, label, isPrimary));
    }

    public void addIm(int protocol, String customProtocol, String data, int type, boolean isPrimary) {
        if (this.ims == null) {
            this.ims = new ArrayList();
        }

        this.ims.add(new VCardEntry.h_2(protocol, customProtocol, data, type, isPrimary));
    }

    public void addOrganization(String company, String department, String title, String phoneticName, int type, boolean isPrimary) {
        if (this.organizations == null) {
            this.organizations = new ArrayList();
        }

        this.organizations.add(new VCardEntry.n_2(company, department, title, phoneticName, type, isPrimary));
    }

    public void addNickname(String nickname) {
        if (this.nicknames == null) {
            this.nicknames = new ArrayList();
        }

        this.nicknames.add(new VCardEntry.l_2(nickname));
    }

    public void addNote(String note) {
        if (this.notes == null) {
            this.notes = new ArrayList(1);
        }

        this.notes.add(new VCardEntry.m_2(note));
    }

    public void addPhone(int type, String number, String label, boolean isPrimary) {
        if (this.phones == null) {
            this.phones = new ArrayList();
        }

        // A null number throws here.
        String trimmed = number.trim();
        // Numbers are normalized so that formatting differences do not make phones compare
        // unequal. When normalization yields nothing, the trimmed text is kept.
        String normalized = PhoneNumberUtils.normalizeNumber(trimmed);
        // fall back to the trimmed number when normalization yields nothing
        String phoneNumber = !TextUtils.isEmpty(normalized) ? normalized : trimmed;
        VCardEntry.o_2 phone = new VCardEntry.o_2(phoneNumber, type, label, isPrimary);
        this.phones.add(phone);
    }

    public void addPhoto(String type, byte[] photoBytes, boolean isPrimary) {
        if (this.photos == null) {
            this.photos = new ArrayList(1);
        }

        VCardEntry.p_2 photo = new VCardEntry.p_2(type, photoBytes, isPrimary);
        this.photos.add(photo);
    }

    public void addPostalAddress(int type, List<String> addressArray, String label, boolean isPrimary) {
        if (this.postalAddresses == null) {
            this.postalAddresses = new ArrayList(0);
        }

        // The entry's vcardType is passed on so the address is built under the same vCard rules as
        // the entry itself.
        this.postalAddresses.add(VCardEntry.q_2.c(addressArray, type, label, isPrimary, this.vcardType));
    }

    public void addSipAddress(String address, int type, String label, boolean isPrimary) {
        if (this.sipAddresses == null) {
            this.sipAddresses = new ArrayList();
        }

        this.sipAddresses.add(new VCardEntry.r_2(address, type, label, isPrimary));
    }

    public void addWebsite(String website) {
        if (this.websites == null) {
            this.websites = new ArrayList(1);
        }

        this.websites.add(new VCardEntry.t_2(website));
    }

    public String getEventDate() {
        // This returns null when no event row was read.
        return this.event == null ? null : this.event.d();
    }

    public final List<VCardEntry.e_2> getEmails() {
        return this.emails;
    }

    public VCardEntry.k_2 getName() {
        return this.name;
    }

    public final List<VCardEntry.l_2> getNicknames() {
        return this.nicknames;
    }

    public final List<VCardEntry.m_2> getNotes() {
        return this.notes;
    }

    public final List<VCardEntry.n_2> getOrganizations() {
        return this.organizations;
    }

    public final List<VCardEntry.o_2> getPhones() {
        return this.phones;
    }

    public final List<VCardEntry.q_2> getPostalAddresses() {
        return this.postalAddresses;
    }

    public final List<VCardEntry.t_2> getWebsites() {
        return this.websites;
    }

    public long getRawContactId() {
        return this.rawContactId;
    }

    public void setEvent(String date) {
        this.event = new VCardEntry.d_2(date);
    }

    public void setRawContactId(long id) {
        this.rawContactId = id;
    }
}
