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
 * data classes are its pieces: EntryElement (any piece), NameData, PhoneData, EmailData,
 * PostalData (postal address), OrganizationData, ImData, PhotoData, NicknameData, NoteData,
 * WebsiteData, SipData (SIP address), BirthdayData (event, birthday).
 */
public class VCardEntry {

    /** One piece of a contact; equal pieces are the same data. */
    public interface EntryElement {
        /** Adds the data row of this piece to the insert of a raw contact. */
        void constructInsertOperation(List<ContentProviderOperation> operations, int backReferenceIndex);
    }

    private static ContentProviderOperation.Builder dataRow(int backReferenceIndex, String mimeType) {
        return ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, backReferenceIndex)
                .withValue(ContactsContract.Data.MIMETYPE, mimeType);
    }

    /** The structured name; formattedName is the formatted (display) name. */
    public static class NameData implements EntryElement {
        public String formattedName;
        private String family;
        private String given;
        private String middle;
        private String prefix;
        private String suffix;

        public void setFamilyName(String family) {
            this.family = family;
        }

        public void setGivenName(String given) {
            this.given = given;
        }

        public void setMiddleName(String middle) {
            this.middle = middle;
        }

        public void setPrefix(String prefix) {
            this.prefix = prefix;
        }

        public void setSuffix(String suffix) {
            this.suffix = suffix;
        }

        public String getFamilyName() {
            return family;
        }

        public String getGivenName() {
            return given;
        }

        public String getMiddleName() {
            return middle;
        }

        public String getPrefix() {
            return prefix;
        }

        public String getSuffix() {
            return suffix;
        }

        public boolean isEmpty() {
            return TextUtils.isEmpty(formattedName) && TextUtils.isEmpty(family) && TextUtils.isEmpty(given)
                    && TextUtils.isEmpty(middle) && TextUtils.isEmpty(prefix) && TextUtils.isEmpty(suffix);
        }

        @Override
        public void constructInsertOperation(List<ContentProviderOperation> operations, int index) {
            operations.add(dataRow(index, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                    .withValue("data1", formattedName).withValue("data2", given).withValue("data3", family)
                    .withValue("data4", prefix).withValue("data5", middle).withValue("data6", suffix).build());
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof NameData)) {
                return false;
            }
            NameData n = (NameData) o;
            return TextUtils.equals(formattedName, n.formattedName) && TextUtils.equals(family, n.family)
                    && TextUtils.equals(given, n.given) && TextUtils.equals(middle, n.middle)
                    && TextUtils.equals(prefix, n.prefix) && TextUtils.equals(suffix, n.suffix);
        }

        @Override
        public int hashCode() {
            return Objects.hash(family, given, middle, prefix, suffix);
        }
    }

    /** A phone number: number, type, label. */
    public static class PhoneData implements EntryElement {
        private final String number;
        private final int type;
        private final String label;
        private final boolean isPrimary;

        public PhoneData(String number, int type, String label, boolean isPrimary) {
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
            if (!(o instanceof PhoneData)) {
                return false;
            }
            PhoneData p = (PhoneData) o;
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
    public static class EmailData implements EntryElement {
        private final String address;
        private final int type;
        private final String label;
        private final boolean isPrimary;

        public EmailData(String address, int type, String label, boolean isPrimary) {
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
            if (!(o instanceof EmailData)) {
                return false;
            }
            EmailData e = (EmailData) o;
            return type == e.type && TextUtils.equals(address, e.address)
                    && (type != 0 || TextUtils.equals(label, e.label));
        }

        @Override
        public int hashCode() {
            return Objects.hash(type, address);
        }
    }

    /** A postal address, in the order of a vCard ADR value. */
    public static class PostalData implements EntryElement {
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

        public PostalData(String pobox, String extendedAddress, String street, String locality, String region,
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
        public static PostalData fromParts(List<String> parts, int type, String label, boolean isPrimary, int vcardType) {
            String[] v = new String[7];
            for (int i = 0; i < v.length && parts != null && i < parts.size(); i++) {
                v[i] = parts.get(i);
            }
            return new PostalData(v[0], v[1], v[2], v[3], v[4], v[5], v[6], type, label, isPrimary);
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
            if (!(o instanceof PostalData)) {
                return false;
            }
            PostalData a = (PostalData) o;
            return type == a.type && getParts().equals(a.getParts()) && (type != 0 || TextUtils.equals(label, a.label));
        }

        @Override
        public int hashCode() {
            return Objects.hash(type, getParts());
        }
    }

    /** An organization: company, department, title; getType() is its type. */
    public static class OrganizationData implements EntryElement {
        private final String company;
        private final String department;
        private final String title;
        private final String phoneticName;
        private final int type;
        private final boolean isPrimary;

        public OrganizationData(String company, String department, String title, String phoneticName, int type,
                                boolean isPrimary) {
            this.company = company;
            this.department = department;
            this.title = title;
            this.phoneticName = phoneticName;
            this.type = type;
            this.isPrimary = isPrimary;
        }

        public int getType() {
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
            if (!(o instanceof OrganizationData)) {
                return false;
            }
            OrganizationData n = (OrganizationData) o;
            return type == n.type && TextUtils.equals(company, n.company)
                    && TextUtils.equals(department, n.department) && TextUtils.equals(title, n.title);
        }

        @Override
        public int hashCode() {
            return Objects.hash(type, company, department, title);
        }
    }

    /** An instant messaging address. */
    public static class ImData implements EntryElement {
        private final int protocol;
        private final String customProtocol;
        private final String address;
        private final int type;
        private final boolean isPrimary;

        public ImData(int protocol, String customProtocol, String address, int type, boolean isPrimary) {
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
            if (!(o instanceof ImData)) {
                return false;
            }
            ImData h = (ImData) o;
            return protocol == h.protocol && type == h.type && TextUtils.equals(address, h.address)
                    && TextUtils.equals(customProtocol, h.customProtocol);
        }

        @Override
        public int hashCode() {
            return Objects.hash(protocol, type, address);
        }
    }

    /** A photo: getFormat() is its format (JPEG ...). */
    public static class PhotoData implements EntryElement {
        private final String format;
        private final byte[] bytes;
        private final boolean isPrimary;

        public PhotoData(String format, byte[] bytes, boolean isPrimary) {
            this.format = format;
            this.bytes = bytes;
            this.isPrimary = isPrimary;
        }

        public String getFormat() {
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
            return o instanceof PhotoData && Arrays.equals(bytes, ((PhotoData) o).bytes);
        }

        @Override
        public int hashCode() {
            return Arrays.hashCode(bytes);
        }
    }

    /** A single text value of a contact (nickname, note, website). */
    private abstract static class TextData implements EntryElement {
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

    public static class NicknameData extends TextData {
        public NicknameData(String nickname) {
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

    public static class NoteData extends TextData {
        public NoteData(String note) {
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

    public static class WebsiteData extends TextData {
        public WebsiteData(String website) {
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
    public static class SipData implements EntryElement {
        private final String address;
        private final int type;
        private final String label;
        private final boolean isPrimary;

        public SipData(String address, int type, String label, boolean isPrimary) {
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
            return o instanceof SipData && type == ((SipData) o).type && TextUtils.equals(address, ((SipData) o).address);
        }

        @Override
        public int hashCode() {
            return Objects.hash(type, address);
        }
    }

    /** The birthday; getDate() is its date. */
    public static class BirthdayData implements EntryElement {
        private final String date;

        public BirthdayData(String date) {
            this.date = date;
        }

        public String getDate() {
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
            return o instanceof BirthdayData && TextUtils.equals(date, ((BirthdayData) o).date);
        }

        @Override
        public int hashCode() {
            return Objects.hashCode(date);
        }
    }

    private final int mVCardType;
    private final Account mAccount;
    private final NameData mName = new NameData();
    private List<PhoneData> mPhones;
    private List<EmailData> mEmails;
    private List<PostalData> mPostals;
    private List<OrganizationData> mOrganizations;
    private List<ImData> mIms;
    private List<PhotoData> mPhotos;
    private List<NicknameData> mNicknames;
    private List<NoteData> mNotes;
    private List<WebsiteData> mWebsites;
    private List<SipData> mSips;
    private BirthdayData mBirthday;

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
    public String getBirthday() {
        return mBirthday == null ? null : mBirthday.getDate();
    }

    /** The display name: the formatted name, else the name parts, else the first phone or email. */
    public String getDisplayName() {
        NameData n = getNameData();
        if (n == null) {
            return null;
        }
        if (!TextUtils.isEmpty(n.formattedName)) {
            return n.formattedName;
        }
        StringBuilder sb = new StringBuilder();
        for (String part : new String[]{n.getPrefix(), n.getGivenName(), n.getMiddleName(), n.getFamilyName(),
                n.getSuffix()}) {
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

    public List<EmailData> getEmailList() {
        return mEmails;
    }

    public List<ImData> getImList() {
        return mIms;
    }

    public NameData getNameData() {
        return mName;
    }

    public List<NicknameData> getNicknameList() {
        return mNicknames;
    }

    public List<NoteData> getNoteList() {
        return mNotes;
    }

    public List<OrganizationData> getOrganizationList() {
        return mOrganizations;
    }

    public List<PhoneData> getPhoneList() {
        return mPhones;
    }

    public List<PhotoData> getPhotoList() {
        return mPhotos;
    }

    public List<PostalData> getPostalList() {
        return mPostals;
    }

    public List<WebsiteData> getWebsiteList() {
        return mWebsites;
    }

    private static <T> List<T> add(List<T> list, T item) {
        if (list == null) {
            list = new ArrayList<>();
        }
        list.add(item);
        return list;
    }

    public void addPhone(PhoneData phone) {
        mPhones = add(mPhones, phone);
    }

    public void addEmail(EmailData email) {
        mEmails = add(mEmails, email);
    }

    public void addPostal(PostalData postal) {
        mPostals = add(mPostals, postal);
    }

    public void addOrganization(OrganizationData organization) {
        mOrganizations = add(mOrganizations, organization);
    }

    public void addIm(ImData im) {
        mIms = add(mIms, im);
    }

    public void addPhoto(PhotoData photo) {
        mPhotos = add(mPhotos, photo);
    }

    public void addNickname(NicknameData nickname) {
        mNicknames = add(mNicknames, nickname);
    }

    public void addNote(NoteData note) {
        mNotes = add(mNotes, note);
    }

    public void addWebsite(WebsiteData website) {
        mWebsites = add(mWebsites, website);
    }

    public void addSip(SipData sip) {
        mSips = add(mSips, sip);
    }

    public void setBirthday(String date) {
        mBirthday = new BirthdayData(date);
    }

    /** Every piece of this contact, the name first. */
    public List<EntryElement> getElements() {
        List<EntryElement> all = new ArrayList<>();
        NameData name = getNameData();
        if (name != null && !name.isEmpty()) {
            all.add(name);
        }
        for (List<? extends EntryElement> list : Arrays.<List<? extends EntryElement>>asList(getPhoneList(),
                getEmailList(), getPostalList(), getOrganizationList(), getImList(), getPhotoList(), getNicknameList(),
                getNoteList(), getWebsiteList(), mSips)) {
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
        for (EntryElement element : getElements()) {
            element.constructInsertOperation(operations, index);
        }
    }

    @Override
    public String toString() {
        return "VCardEntry{" + getDisplayName() + "}";
    }
}
