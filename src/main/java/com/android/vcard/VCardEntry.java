package com.android.vcard;

import android.accounts.Account;
import android.content.ContentProviderOperation;
import android.provider.ContactsContract;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

/**
 * One contact read from a vCard (or, in RawContactEntry, from the contacts provider). The nested
 * data classes and the getters carry the short names the contact code of this app calls them by:
 * f_2 element, k_2 name, o_2 phone, e_2 email, q_2 postal address, n_2 organization, h_2 IM,
 * p_2 photo, l_2 nickname, m_2 note, t_2 website, r_2 SIP address, d_2 event (birthday).
 */
public class VCardEntry {

    /** One piece of a contact; equal pieces are the same data. */
    public interface f_2 {
        /** Adds the data row of this piece to the insert of a raw contact. */
        void constructInsertOperation(List<ContentProviderOperation> operations, int backReferenceIndex);
    }

    private static ContentProviderOperation.Builder dataRow(int backReferenceIndex, String mimeType) {
        return ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, backReferenceIndex)
                .withValue(ContactsContract.Data.MIMETYPE, mimeType);
    }

    /** The structured name; k is the formatted (display) name. */
    public static class k_2 implements f_2 {
        public String k;
        private String family;
        private String given;
        private String middle;
        private String prefix;
        private String suffix;

        public void C(String family) {
            this.family = family;
        }

        public void D(String given) {
            this.given = given;
        }

        public void E(String middle) {
            this.middle = middle;
        }

        public void F(String prefix) {
            this.prefix = prefix;
        }

        public void G(String suffix) {
            this.suffix = suffix;
        }

        public String x() {
            return family;
        }

        public String y() {
            return given;
        }

        public String z() {
            return middle;
        }

        public String A() {
            return prefix;
        }

        public String B() {
            return suffix;
        }

        public boolean isEmpty() {
            return TextUtils.isEmpty(k) && TextUtils.isEmpty(family) && TextUtils.isEmpty(given)
                    && TextUtils.isEmpty(middle) && TextUtils.isEmpty(prefix) && TextUtils.isEmpty(suffix);
        }

        @Override
        public void constructInsertOperation(List<ContentProviderOperation> operations, int index) {
            operations.add(dataRow(index, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                    .withValue("data1", k).withValue("data2", given).withValue("data3", family)
                    .withValue("data4", prefix).withValue("data5", middle).withValue("data6", suffix).build());
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof k_2)) {
                return false;
            }
            k_2 n = (k_2) o;
            return TextUtils.equals(k, n.k) && TextUtils.equals(family, n.family) && TextUtils.equals(given, n.given)
                    && TextUtils.equals(middle, n.middle) && TextUtils.equals(prefix, n.prefix)
                    && TextUtils.equals(suffix, n.suffix);
        }

        @Override
        public int hashCode() {
            return Objects.hash(family, given, middle, prefix, suffix);
        }
    }

    /** A phone number: number, type, label. */
    public static class o_2 implements f_2 {
        private final String number;
        private final int type;
        private final String label;
        private final boolean isPrimary;

        public o_2(String number, int type, String label, boolean isPrimary) {
            this.number = number;
            this.type = type;
            this.label = label;
            this.isPrimary = isPrimary;
        }

        public String getNumber() {
            return number;
        }

        public int getType() {
            return type;
        }

        public String getLabel() {
            return label;
        }

        public boolean isPrimary() {
            return isPrimary;
        }

        @Override
        public void constructInsertOperation(List<ContentProviderOperation> operations, int index) {
            operations.add(dataRow(index, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                    .withValue("data1", number).withValue("data2", type).withValue("data3", label)
                    .withValue("is_primary", isPrimary ? 1 : 0).build());
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof o_2)) {
                return false;
            }
            o_2 p = (o_2) o;
            return type == p.type && TextUtils.equals(digits(number), digits(p.number))
                    && (type != 0 || TextUtils.equals(label, p.label));
        }

        @Override
        public int hashCode() {
            return Objects.hash(type, digits(number));
        }

        private static String digits(String number) {
            return number == null ? null : number.replaceAll("[^0-9+*#,;]", "");
        }
    }

    /** An email address: address, type, label. */
    public static class e_2 implements f_2 {
        private final String address;
        private final int type;
        private final String label;
        private final boolean isPrimary;

        public e_2(String address, int type, String label, boolean isPrimary) {
            this.address = address;
            this.type = type;
            this.label = label;
            this.isPrimary = isPrimary;
        }

        public String getAddress() {
            return address;
        }

        public int getType() {
            return type;
        }

        public String getLabel() {
            return label;
        }

        @Override
        public void constructInsertOperation(List<ContentProviderOperation> operations, int index) {
            operations.add(dataRow(index, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)
                    .withValue("data1", address).withValue("data2", type).withValue("data3", label)
                    .withValue("is_primary", isPrimary ? 1 : 0).build());
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof e_2)) {
                return false;
            }
            e_2 e = (e_2) o;
            return type == e.type && TextUtils.equals(address, e.address)
                    && (type != 0 || TextUtils.equals(label, e.label));
        }

        @Override
        public int hashCode() {
            return Objects.hash(type, address);
        }
    }

    /** A postal address, in the order of a vCard ADR value. */
    public static class q_2 implements f_2 {
        private final String pobox;
        private final String extendedAddress;
        private final String street;
        private final String locality;
        private final String region;
        private final String postalCode;
        private final String country;
        private final int type;
        private final String label;
        private final boolean isPrimary;

        public q_2(String pobox, String extendedAddress, String street, String locality, String region,
                   String postalCode, String country, int type, String label, boolean isPrimary) {
            this.pobox = pobox;
            this.extendedAddress = extendedAddress;
            this.street = street;
            this.locality = locality;
            this.region = region;
            this.postalCode = postalCode;
            this.country = country;
            this.type = type;
            this.label = label;
            this.isPrimary = isPrimary;
        }

        /** From the parts of an ADR value: PO box, extended, street, locality, region, postal code, country. */
        public static q_2 c(List<String> parts, int type, String label, boolean isPrimary, int vcardType) {
            String[] v = new String[7];
            for (int i = 0; i < v.length && parts != null && i < parts.size(); i++) {
                v[i] = parts.get(i);
            }
            return new q_2(v[0], v[1], v[2], v[3], v[4], v[5], v[6], type, label, isPrimary);
        }

        /** The parts in ADR order. */
        public List<String> getParts() {
            return Arrays.asList(pobox, extendedAddress, street, locality, region, postalCode, country);
        }

        public int getType() {
            return type;
        }

        public String getLabel() {
            return label;
        }

        @Override
        public void constructInsertOperation(List<ContentProviderOperation> operations, int index) {
            operations.add(dataRow(index, ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE)
                    .withValue("data2", type).withValue("data3", label).withValue("data4", street)
                    .withValue("data5", pobox).withValue("data6", extendedAddress).withValue("data7", locality)
                    .withValue("data8", region).withValue("data9", postalCode).withValue("data10", country)
                    .withValue("is_primary", isPrimary ? 1 : 0).build());
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof q_2)) {
                return false;
            }
            q_2 a = (q_2) o;
            return type == a.type && getParts().equals(a.getParts()) && (type != 0 || TextUtils.equals(label, a.label));
        }

        @Override
        public int hashCode() {
            return Objects.hash(type, getParts());
        }
    }

    /** An organization: company, department, title; k() is its type. */
    public static class n_2 implements f_2 {
        private final String company;
        private final String department;
        private final String title;
        private final String phoneticName;
        private final int type;
        private final boolean isPrimary;

        public n_2(String company, String department, String title, String phoneticName, int type, boolean isPrimary) {
            this.company = company;
            this.department = department;
            this.title = title;
            this.phoneticName = phoneticName;
            this.type = type;
            this.isPrimary = isPrimary;
        }

        public int k() {
            return type;
        }

        public String getCompany() {
            return company;
        }

        public String getDepartment() {
            return department;
        }

        public String getTitle() {
            return title;
        }

        @Override
        public void constructInsertOperation(List<ContentProviderOperation> operations, int index) {
            operations.add(dataRow(index, ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE)
                    .withValue("data1", company).withValue("data2", type).withValue("data4", title)
                    .withValue("data5", department).withValue("data8", phoneticName)
                    .withValue("is_primary", isPrimary ? 1 : 0).build());
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof n_2)) {
                return false;
            }
            n_2 n = (n_2) o;
            return type == n.type && TextUtils.equals(company, n.company)
                    && TextUtils.equals(department, n.department) && TextUtils.equals(title, n.title);
        }

        @Override
        public int hashCode() {
            return Objects.hash(type, company, department, title);
        }
    }

    /** An instant messaging address. */
    public static class h_2 implements f_2 {
        private final int protocol;
        private final String customProtocol;
        private final String address;
        private final int type;
        private final boolean isPrimary;

        public h_2(int protocol, String customProtocol, String address, int type, boolean isPrimary) {
            this.protocol = protocol;
            this.customProtocol = customProtocol;
            this.address = address;
            this.type = type;
            this.isPrimary = isPrimary;
        }

        @Override
        public void constructInsertOperation(List<ContentProviderOperation> operations, int index) {
            operations.add(dataRow(index, ContactsContract.CommonDataKinds.Im.CONTENT_ITEM_TYPE)
                    .withValue("data1", address).withValue("data2", type).withValue("data5", protocol)
                    .withValue("data6", customProtocol).withValue("is_primary", isPrimary ? 1 : 0).build());
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof h_2)) {
                return false;
            }
            h_2 h = (h_2) o;
            return protocol == h.protocol && type == h.type && TextUtils.equals(address, h.address)
                    && TextUtils.equals(customProtocol, h.customProtocol);
        }

        @Override
        public int hashCode() {
            return Objects.hash(protocol, type, address);
        }
    }

    /** A photo: c() is its format (JPEG ...). */
    public static class p_2 implements f_2 {
        private final String format;
        private final byte[] bytes;
        private final boolean isPrimary;

        public p_2(String format, byte[] bytes, boolean isPrimary) {
            this.format = format;
            this.bytes = bytes;
            this.isPrimary = isPrimary;
        }

        public String c() {
            return format;
        }

        public byte[] getBytes() {
            return bytes;
        }

        @Override
        public void constructInsertOperation(List<ContentProviderOperation> operations, int index) {
            operations.add(dataRow(index, ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE)
                    .withValue("data15", bytes).withValue("is_primary", isPrimary ? 1 : 0).build());
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof p_2 && Arrays.equals(bytes, ((p_2) o).bytes);
        }

        @Override
        public int hashCode() {
            return Arrays.hashCode(bytes);
        }
    }

    /** A single text value of a contact (nickname, note, website). */
    private abstract static class TextData implements f_2 {
        final String value;

        TextData(String value) {
            this.value = value;
        }

        abstract String mimeType();

        @Override
        public void constructInsertOperation(List<ContentProviderOperation> operations, int index) {
            operations.add(dataRow(index, mimeType()).withValue("data1", value).build());
        }

        @Override
        public boolean equals(Object o) {
            return o != null && o.getClass() == getClass() && TextUtils.equals(value, ((TextData) o).value);
        }

        @Override
        public int hashCode() {
            return Objects.hashCode(value);
        }
    }

    public static class l_2 extends TextData {
        public l_2(String nickname) {
            super(nickname);
        }

        public String getNickname() {
            return value;
        }

        @Override
        String mimeType() {
            return ContactsContract.CommonDataKinds.Nickname.CONTENT_ITEM_TYPE;
        }
    }

    public static class m_2 extends TextData {
        public m_2(String note) {
            super(note);
        }

        public String getNote() {
            return value;
        }

        @Override
        String mimeType() {
            return ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE;
        }
    }

    public static class t_2 extends TextData {
        public t_2(String website) {
            super(website);
        }

        public String getWebsite() {
            return value;
        }

        @Override
        String mimeType() {
            return ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE;
        }
    }

    /** A SIP address. */
    public static class r_2 implements f_2 {
        private final String address;
        private final int type;
        private final String label;
        private final boolean isPrimary;

        public r_2(String address, int type, String label, boolean isPrimary) {
            this.address = address;
            this.type = type;
            this.label = label;
            this.isPrimary = isPrimary;
        }

        @Override
        public void constructInsertOperation(List<ContentProviderOperation> operations, int index) {
            operations.add(dataRow(index, ContactsContract.CommonDataKinds.SipAddress.CONTENT_ITEM_TYPE)
                    .withValue("data1", address).withValue("data2", type).withValue("data3", label)
                    .withValue("is_primary", isPrimary ? 1 : 0).build());
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof r_2 && type == ((r_2) o).type && TextUtils.equals(address, ((r_2) o).address);
        }

        @Override
        public int hashCode() {
            return Objects.hash(type, address);
        }
    }

    /** The birthday; d() is its date. */
    public static class d_2 implements f_2 {
        private final String date;

        public d_2(String date) {
            this.date = date;
        }

        public String d() {
            return date;
        }

        @Override
        public void constructInsertOperation(List<ContentProviderOperation> operations, int index) {
            operations.add(dataRow(index, ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE)
                    .withValue("data1", date)
                    .withValue("data2", ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY).build());
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof d_2 && TextUtils.equals(date, ((d_2) o).date);
        }

        @Override
        public int hashCode() {
            return Objects.hashCode(date);
        }
    }

    private final int mVCardType;
    private final Account mAccount;
    private final k_2 mName = new k_2();
    private List<o_2> mPhones;
    private List<e_2> mEmails;
    private List<q_2> mPostals;
    private List<n_2> mOrganizations;
    private List<h_2> mIms;
    private List<p_2> mPhotos;
    private List<l_2> mNicknames;
    private List<m_2> mNotes;
    private List<t_2> mWebsites;
    private List<r_2> mSips;
    private d_2 mBirthday;

    public VCardEntry(int vcardType) {
        this(vcardType, null);
    }

    public VCardEntry(int vcardType, Account account) {
        this.mVCardType = vcardType;
        this.mAccount = account;
    }

    public int getVCardType() {
        return mVCardType;
    }

    /** The birthday. */
    public String p() {
        return mBirthday == null ? null : mBirthday.d();
    }

    /** The display name: the formatted name, else the name parts, else the first phone or email. */
    public String q() {
        k_2 n = t();
        if (n == null) {
            return null;
        }
        if (!TextUtils.isEmpty(n.k)) {
            return n.k;
        }
        StringBuilder sb = new StringBuilder();
        for (String part : new String[]{n.A(), n.y(), n.z(), n.x(), n.B()}) {
            if (!TextUtils.isEmpty(part)) {
                if (sb.length() > 0) {
                    sb.append(' ');
                }
                sb.append(part);
            }
        }
        if (sb.length() > 0) {
            return sb.toString();
        }
        if (mPhones != null && !mPhones.isEmpty()) {
            return mPhones.get(0).getNumber();
        }
        if (mEmails != null && !mEmails.isEmpty()) {
            return mEmails.get(0).getAddress();
        }
        return null;
    }

    public List<e_2> r() {
        return mEmails;
    }

    public List<h_2> s() {
        return mIms;
    }

    public k_2 t() {
        return mName;
    }

    public List<l_2> u() {
        return mNicknames;
    }

    public List<m_2> v() {
        return mNotes;
    }

    public List<n_2> w() {
        return mOrganizations;
    }

    public List<o_2> x() {
        return mPhones;
    }

    public List<p_2> y() {
        return mPhotos;
    }

    public List<q_2> z() {
        return mPostals;
    }

    public List<t_2> A() {
        return mWebsites;
    }

    private static <T> List<T> add(List<T> list, T item) {
        if (list == null) {
            list = new ArrayList<>();
        }
        list.add(item);
        return list;
    }

    public void addPhone(o_2 phone) {
        mPhones = add(mPhones, phone);
    }

    public void addEmail(e_2 email) {
        mEmails = add(mEmails, email);
    }

    public void addPostal(q_2 postal) {
        mPostals = add(mPostals, postal);
    }

    public void addOrganization(n_2 organization) {
        mOrganizations = add(mOrganizations, organization);
    }

    public void addIm(h_2 im) {
        mIms = add(mIms, im);
    }

    public void addPhoto(p_2 photo) {
        mPhotos = add(mPhotos, photo);
    }

    public void addNickname(l_2 nickname) {
        mNicknames = add(mNicknames, nickname);
    }

    public void addNote(m_2 note) {
        mNotes = add(mNotes, note);
    }

    public void addWebsite(t_2 website) {
        mWebsites = add(mWebsites, website);
    }

    public void addSip(r_2 sip) {
        mSips = add(mSips, sip);
    }

    public void setBirthday(String date) {
        mBirthday = new d_2(date);
    }

    /** Every piece of this contact, the name first. */
    public List<f_2> getElements() {
        List<f_2> all = new ArrayList<>();
        k_2 name = t();
        if (name != null && !name.isEmpty()) {
            all.add(name);
        }
        for (List<? extends f_2> list : Arrays.<List<? extends f_2>>asList(x(), r(), z(), w(), s(), y(), u(), v(), A(), mSips)) {
            if (list != null) {
                all.addAll(list);
            }
        }
        if (mBirthday != null) {
            all.add(mBirthday);
        }
        return all;
    }

    /**
     * Adds the operations that insert this contact as a new raw contact of the account (the
     * phone's local contacts when there is none) with all its data rows.
     */
    public void constructInsertOperations(List<ContentProviderOperation> operations) {
        int index = operations.size();
        ContentProviderOperation.Builder raw = ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI);
        if (mAccount != null) {
            raw.withValue(ContactsContract.RawContacts.ACCOUNT_NAME, mAccount.name);
            raw.withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, mAccount.type);
        } else {
            raw.withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null);
            raw.withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null);
        }
        operations.add(raw.build());
        for (f_2 element : getElements()) {
            element.constructInsertOperation(operations, index);
        }
    }

    @Override
    public String toString() {
        return "VCardEntry{" + q() + "}";
    }
}
