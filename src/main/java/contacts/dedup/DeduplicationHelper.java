/*
 * Decides whether a parsed vCard entry already exists among the device's raw contacts.
 * existSameRawContact builds rawIdsByName on first use. That map takes each non-blank structured
 * display name to a parenthesized list of raw contact ids, and raw contacts without a usable name
 * go under the empty key. For the vCard's display name it reads that id list and loads every data
 * row of those raw contacts into RawContactEntry objects through addData. It then compares each
 * entry field by field with isSameContact. While the map is non-empty it is never rebuilt, so raw
 * contacts added later are not in it.
 */
package contacts.dedup;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.android.vcard.VCardEntry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.extensions.CursorExtKt;

import app.log.Logger;

public class DeduplicationHelper {
    static final String LOG_TAG = "DeduplicationHelper";
    /**
     * Projection for RawContactsEntity rows. getAllSameNameRawContacts reads the raw contact id at
     * index 0 and the mimetype at index 31, so inserting or reordering names before mimetype
     * changes what those reads return.
     */
    public static final String[] columns = {
            "_id", "contact_id", "deleted", "starred", "raw_contact_is_user_profile",
            "account_name", "account_type", "data_set", "account_type_and_data_set", "dirty", "sourceid",
            "version", "data_id", "data1", "data2", "data3", "data4", "data5",
            "data6", "data7", "data8", "data9", "data10", "data11", "data12", "data13",
            "data14", "data15", "data_version", "is_primary", "is_super_primary", "mimetype",
            "res_package", "data_sync1", "data_sync2", "data_sync3", "data_sync4"
    };
    public Context context;
    /**
     * Display name to SQL id list such as "(5,9,0)". It is null until existSameRawContact first
     * runs, and buildNameIndex writes into it without creating it.
     */
    public HashMap<String, String> rawIdsByName;

    public DeduplicationHelper(Context context) {
        this.context = context;
    }

    /**
     * Copies one RawContactsEntity row into rawContactEntry, reading the ContactsContract data
     * columns that belong to its mimetype. vCardEntry is used only for the photo format and the
     * organization type. Group membership, relation and unknown mimetypes add nothing.
     */
    public final void addData(VCardEntry vCardEntry, String mimeType, RawContactEntry rawContactEntry, Cursor cursor) {
        if (rawContactEntry == null) {
            Logger.info(LOG_TAG, "addData, vCardEntry is null");
            return;
        }

        // The entry's NameData is filled in place, so a second name row for the same raw contact
        // overwrites the first.
        if ("vnd.android.cursor.item/name".equals(mimeType)) {
            VCardEntry.NameData name = rawContactEntry.getName();
            name.formattedName = CursorExtKt.getStringColumn(cursor, "data1");
            name.setFamilyName(CursorExtKt.getStringColumn(cursor, "data3"));
            name.setMiddleName(CursorExtKt.getStringColumn(cursor, "data5"));
            name.setGivenName(CursorExtKt.getStringColumn(cursor, "data2"));
            name.setPrefix(CursorExtKt.getStringColumn(cursor, "data4"));
            name.setSuffix(CursorExtKt.getStringColumn(cursor, "data6"));
        } else if ("vnd.android.cursor.item/phone_v2".equals(mimeType)) {
            // data2 is the type, data1 the number and data3 the label; any nonzero is_primary
            // counts as primary.
            rawContactEntry.addPhone(CursorExtKt.getIntColumn(cursor, "data2"), CursorExtKt.getStringColumn(cursor, "data1"), CursorExtKt.getStringColumn(cursor, "data3"), CursorExtKt.getIntColumn(cursor, "is_primary") != 0);
        } else if ("vnd.android.cursor.item/email_v2".equals(mimeType)) {
            rawContactEntry.addEmail(CursorExtKt.getIntColumn(cursor, "data2"), CursorExtKt.getStringColumn(cursor, "data1"), CursorExtKt.getStringColumn(cursor, "data3"), CursorExtKt.getIntColumn(cursor, "is_primary") != 0);
        } else if ("vnd.android.cursor.item/photo".equals(mimeType)) {
            // The format comes from the vCard's first photo, or is "JPEG" when the vCard has none;
            // the image bytes come from data15.
            List<VCardEntry.PhotoData> photo = vCardEntry.getPhotoList();
            rawContactEntry.addPhoto(photo == null || photo.isEmpty() ? "JPEG" : photo.get(0).getFormat(), CursorExtKt.getBlobColumn(cursor, "data15"), CursorExtKt.getIntColumn(cursor, "is_primary") != 0);
        } else if ("vnd.android.cursor.item/organization".equals(mimeType)) {
            // When the vCard has any organization, the type of its first one is used instead of
            // the row's data2.
            int type = CursorExtKt.getIntColumn(cursor, "data2");
            List<VCardEntry.OrganizationData> organization = vCardEntry.getOrganizationList();
            if (organization != null && !organization.isEmpty()) {
                type = organization.get(0).getType();
            }

            rawContactEntry.addOrganization(CursorExtKt.getStringColumn(cursor, "data1"), CursorExtKt.getStringColumn(cursor, "data5"), CursorExtKt.getStringColumn(cursor, "data4"), CursorExtKt.getStringColumn(cursor, "data8"), type, CursorExtKt.getIntColumn(cursor, "is_primary") != 0);
        } else if ("vnd.android.cursor.item/im".equals(mimeType)) {
            // The column order differs from the argument order: data5 protocol, data6 custom
            // protocol, data1 handle, data2 type.
            rawContactEntry.addIm(CursorExtKt.getIntColumn(cursor, "data5"), CursorExtKt.getStringColumn(cursor, "data6"), CursorExtKt.getStringColumn(cursor, "data1"), CursorExtKt.getIntColumn(cursor, "data2"), CursorExtKt.getIntColumn(cursor, "is_primary") != 0);
        } else if ("vnd.android.cursor.item/nickname".equals(mimeType)) {
            rawContactEntry.addNickname(CursorExtKt.getStringColumn(cursor, "data1"));
        } else if ("vnd.android.cursor.item/note".equals(mimeType)) {
            rawContactEntry.addNote(CursorExtKt.getStringColumn(cursor, "data1"));
        } else if ("vnd.android.cursor.item/postal-address_v2".equals(mimeType)) {
            String street = CursorExtKt.getStringColumn(cursor, "data5");
            String poBox = CursorExtKt.getStringColumn(cursor, "data4");
            String neighborhood = CursorExtKt.getStringColumn(cursor, "data7");
            String city = CursorExtKt.getStringColumn(cursor, "data8");
            String state = CursorExtKt.getStringColumn(cursor, "data9");
            String postalCode = CursorExtKt.getStringColumn(cursor, "data10");
            // Seven parts in a fixed position order, with an empty second part. isSameContact
            // compares the resulting PostalData with the vCard's, so moving any part changes which
            // addresses match.
            List<String> list = new ArrayList();
            list.add(street);
            list.add("");
            list.add(poBox);
            list.add(neighborhood);
            list.add(city);
            list.add(state);
            list.add(postalCode);

            rawContactEntry.addPostalAddress(CursorExtKt.getIntColumn(cursor, "data2"), list, CursorExtKt.getStringColumn(cursor, "data3"), CursorExtKt.getIntColumn(cursor, "is_primary") != 0);
        } else if (!"vnd.android.cursor.item/group_membership".equals(mimeType)) {
            if ("vnd.android.cursor.item/website".equals(mimeType)) {
                rawContactEntry.addWebsite(CursorExtKt.getStringColumn(cursor, "data1"));
            } else if ("vnd.android.cursor.item/contact_event".equals(mimeType)) {
                // Each event row replaces the previous one whatever its type, so the entry keeps
                // only the last event date the cursor returns.
                rawContactEntry.setEvent(CursorExtKt.getStringColumn(cursor, "data1"));
            } else if ("vnd.android.cursor.item/relation".equals(mimeType)) {
                // relations are not collected
            } else if ("vnd.android.cursor.item/sip_address".equals(mimeType)) {
                rawContactEntry.addSipAddress(CursorExtKt.getStringColumn(cursor, "data1"), CursorExtKt.getIntColumn(cursor, "data2"), CursorExtKt.getStringColumn(cursor, "data3"), CursorExtKt.getIntColumn(cursor, "is_primary") != 0);
            }
        }
    }

    /**
     * Returns true when some raw contact with the vCard's display name matches it in every
     * compared field. A null or blank name looks up the empty key, which holds raw contacts
     * without a usable name. If there are no non-deleted raw contacts, the map stays empty and
     * both queries run again on every call.
     */
    public boolean existSameRawContact(VCardEntry vCardEntry) {
        if (this.rawIdsByName == null) {
            this.rawIdsByName = new HashMap();
        }

        if (this.rawIdsByName.isEmpty()) {
            buildNameIndex(this.context.getContentResolver());
        }

        if (this.rawIdsByName.isEmpty()) {
            return false;
        }

        String name = vCardEntry.getDisplayName();
        String rawIds = this.rawIdsByName.get(isEmptyString(name) ? "" : name);
        if (rawIds == null) {
            return false;
        } else {
            long existId = findSameRawContactId(vCardEntry, rawIds);
            Logger.info(LOG_TAG, "existSameRawContact existId == " + existId);
            // -1 is the no-match value returned by findSameRawContactId.
            return -1L != existId;
        }
    }

    /**
     * Fills rawIdsByName from two queries: all non-deleted raw contact ids, and all structured
     * name rows sorted by display name. Sorting puts equal names next to each other, so one pass
     * can group them. Example: rows Ann/5, Ann/9, Bob/3 give "Ann" -> "(5,9,0)" and "Bob" ->
     * "(3,0)". Ids 5, 9 and 3 are removed from the full list, and leftover ids such as 7 and 8
     * become "" -> "(7,8)".
     */
    public final void buildNameIndex(ContentResolver resolver) {
        ArrayList<Long> allRawContactIds = this.queryRawContactIds(resolver);
        String[] contactsProjection = new String[]{"_id", "data1"};
        try (Cursor nameCursor = resolver.query(ContactsContract.RawContactsEntity.CONTENT_URI, contactsProjection, "deleted=0 AND mimetype='vnd.android.cursor.item/name'", null, "data1")) {
            if (nameCursor != null && nameCursor.getCount() > 0) {
                ArrayList<String> nameVals = new ArrayList();
                ArrayList<Long> ids = new ArrayList();

                while (nameCursor.moveToNext()) {
                    String name = nameCursor.getString(1);
                    if (!isEmptyString(name)) {
                        long id = nameCursor.getLong(0);
                        nameVals.add(name);
                        ids.add(id);
                        // Boxing picks List.remove(Object), so the id value is removed rather than
                        // the element at that index.
                        allRawContactIds.remove(Long.valueOf(id));
                    }
                }

                if (!nameVals.isEmpty()) {
                    int nameValSize = nameVals.size();
                    StringBuilder sb = new StringBuilder("(");
                    String curName = nameVals.get(0);

                    for (int i = 0; i < nameValSize; ++i) {
                        String nameVal = nameVals.get(i);
                        long id = ids.get(i);
                        if (nameVal.equals(curName)) {
                            sb.append(id);
                            sb.append(",");
                        } else {
                            // A name change closes the previous group. The trailing 0 follows its
                            // last comma so the string is a valid SQL IN list, and then a new
                            // group starts with the current id.
                            sb.append("0)");
                            rawIdsByName.put(curName, sb.toString());
                            sb.setLength(0);
                            sb.append("(");
                            sb.append(id);
                            sb.append(",");
                            curName = nameVal;
                        }
                    }

                    // The last group is never closed inside the loop, so it is closed and stored
                    // here.
                    if (sb.toString().endsWith(",")) {
                        sb.append("0)");
                        rawIdsByName.put(curName, sb.toString());
                    }
                }
            }
        }

        // Raw contacts with no non-blank name row are joined by commas under the empty key, with
        // no trailing 0.
        int size = allRawContactIds.size();
        if (size > 0) {
            StringBuilder sb = new StringBuilder("(");
            sb.append(allRawContactIds.get(0));
            for (int i = 1; i < size; ++i) {
                sb.append(",").append(allRawContactIds.get(i));
            }
            sb.append(")");
            rawIdsByName.put("", sb.toString());
        }
    }

    /**
     * Ids of all raw contacts not flagged deleted, in provider order. The list is empty when the
     * query returns no cursor.
     */
    public final ArrayList<Long> queryRawContactIds(ContentResolver resolver) {
        final ArrayList ids = new ArrayList();
        Cursor idCursor = null;

        try {
            String[] rawIdProjection = new String[]{"_id"};
            idCursor = resolver.query(ContactsContract.RawContacts.CONTENT_URI, rawIdProjection, "deleted=0", null, (String) null);
            if (idCursor != null) {
                while (idCursor.moveToNext()) {
                    long id = idCursor.getLong(0);
                    ids.add(id);
                }
            }

            return ids;
        } finally {
            if (idCursor != null) {
                idCursor.close();
            }

        }

    }

    /**
     * Loads every raw contact in rawIds and returns the id of the first one, in ascending id
     * order, that isSameContact accepts. It returns -1 when none matches or nothing could be
     * loaded.
     */
    public final long findSameRawContactId(VCardEntry vCardEntry, String rawIds) {
        ContentResolver contentResolver = context.getContentResolver();
        ArrayList<RawContactEntry> allSameName = getAllSameNameRawContacts(vCardEntry, contentResolver, rawIds);
        if (allSameName != null && !allSameName.isEmpty()) {
            for(RawContactEntry rawContactEntry : allSameName) {
                if (isSameContact(vCardEntry, rawContactEntry)) {
                    return rawContactEntry.getRawContactId();
                }
            }

            return -1L;
        } else {
            return -1L;
        }
    }

    /**
     * Reads all data rows of the listed raw contacts ordered by raw contact id, so each contact's
     * rows are consecutive, and groups them into one RawContactEntry per id. rawContactIds goes
     * into the selection as it is and must be a parenthesized list like those from buildNameIndex.
     * Any Exception is logged and the entries built so far are returned.
     */
    public final ArrayList<RawContactEntry> getAllSameNameRawContacts(VCardEntry vCardEntry, ContentResolver resolver, String rawContactIds) {
        ArrayList<RawContactEntry> rawContacts = new ArrayList();
        Uri curUri = ContactsContract.RawContactsEntity.CONTENT_URI;
        String selectionClause = "_id IN " + rawContactIds;

        try {
            Cursor cursor = resolver.query(curUri, columns, selectionClause, null, "_id");
            long curRawId = 0L;
            RawContactEntry rawContactEntry = null;

            try {
                while (cursor.moveToNext()) {
                    long id = cursor.getLong(0);
                    if (curRawId != id) {
                        // first row of a new raw contact: create the entry, then re-read this row as data
                        rawContactEntry = new RawContactEntry(-1040187392);
                        rawContactEntry.setRawContactId(id);
                        rawContacts.add(rawContactEntry);
                        // This branch adds no data, so without stepping back the first data row of
                        // every raw contact would be lost.
                        cursor.moveToPrevious();
                        curRawId = id;
                    } else {
                        String mimeType = cursor.getString(31);
                        addData(vCardEntry, mimeType, rawContactEntry, cursor);
                    }
                }
            } catch (Throwable fe) {
                if (cursor != null) {
                    try {
                        cursor.close();
                    } catch (Throwable closeError) {
                        fe.addSuppressed(closeError);
                    }
                }

                throw fe;
            }

            cursor.close();
        } catch (Exception e) {
            Logger.warning(LOG_TAG, "getAllSameNameRawContactsEntry, exception: " + e);
        }

        return rawContacts;
    }

    /**
     * Two null or empty lists count as equal, and exactly one empty list counts as different.
     * Otherwise every element of superset must equal its own unmatched element of subset and subset
     * may not be larger, so it acts as an equality check on multisets, not just a subset check.
     */
    public final boolean isSubsetOf(List<? extends VCardEntry.EntryElement> subset, List<? extends VCardEntry.EntryElement> superset) {
        if ((subset == null || subset.isEmpty()) && (superset == null || superset.isEmpty())) {
            return true;
        } else if (subset != null && !subset.isEmpty() && superset != null && !superset.isEmpty()) {
            if (subset.size() > superset.size()) {
                return false;
            } else {
                // Each element of subset can be matched only once, so duplicates must match in count.
                boolean[] used = new boolean[subset.size()];
                for (VCardEntry.EntryElement entry2 : superset) {
                    boolean foundTheSameEntry = false;

                    for (int i = 0; i < subset.size(); ++i) {
                        if (!used[i] && subset.get(i).equals(entry2)) {
                            used[i] = true;
                            foundTheSameEntry = true;
                            break;
                        }
                    }

                    if (!foundTheSameEntry) {
                        return false;
                    }
                }

                return true;
            }
        } else {
            return false;
        }
    }

    /**
     * Identical references match at once. Otherwise the five structured parts are compared with
     * TextUtils.equals, where two nulls match but null and an empty string do not. The formatted
     * name is not compared.
     */
    public final boolean sameStructuredName(VCardEntry.NameData name1, VCardEntry.NameData name2) {
        if (name1 == name2) {
            return true;
        } else {
            String family1 = name1.getFamilyName();
            String middle1 = name1.getMiddleName();
            String given1 = name1.getGivenName();
            String prefix1 = name1.getPrefix();
            String suffix1 = name1.getSuffix();
            String family2 = name2.getFamilyName();
            String middle2 = name2.getMiddleName();
            String given2 = name2.getGivenName();
            String prefix2 = name2.getPrefix();
            String suffix2 = name2.getSuffix();
            return TextUtils.equals(family1, family2) && TextUtils.equals(middle1, middle2) && TextUtils.equals(given1, given2) && TextUtils.equals(prefix1, prefix2) && TextUtils.equals(suffix1, suffix2);
        }
    }

    /**
     * Checks fields in a fixed order and logs the first kind that differs. Each list check through
     * isSubsetOf needs the same elements with the same counts, and null and empty lists count as
     * equal. The vCard birthday is compared with the last event date read, and two nulls match.
     * Photos, IMs and SIP addresses are not compared.
     */
    public final boolean isSameContact(VCardEntry vCardEntry, RawContactEntry rawContactEntry) {
        if (!sameStructuredName(vCardEntry.getNameData(), rawContactEntry.getName())) {
            Logger.info(LOG_TAG, "Compare: got name changed!");
            return false;
        } else if (!isSubsetOf(vCardEntry.getEmailList(), rawContactEntry.getEmails())) {
            Logger.info(LOG_TAG, "Compare: got emails changed!");
            return false;
        } else if (!isSubsetOf(vCardEntry.getPhoneList(), rawContactEntry.getPhones())) {
            Logger.info(LOG_TAG, "Compare: got phones changed!");
            return false;
        } else if (!isSubsetOf(vCardEntry.getPostalList(), rawContactEntry.getPostalAddresses())) {
            Logger.info(LOG_TAG, "Compare: got postal changed!");
            return false;
        } else if (!isSubsetOf(vCardEntry.getWebsiteList(), rawContactEntry.getWebsites())) {
            Logger.info(LOG_TAG, "Compare: got websites changed!");
            return false;
        } else if (!TextUtils.equals(vCardEntry.getBirthday(), rawContactEntry.getEventDate())) {
            Logger.info(LOG_TAG, "Compare: got events changed!");
            return false;
        } else if (!isSubsetOf(vCardEntry.getOrganizationList(), rawContactEntry.getOrganizations())) {
            Logger.info(LOG_TAG, "Compare: got organizations changed!");
            return false;
        } else if (!isSubsetOf(vCardEntry.getNicknameList(), rawContactEntry.getNicknames())) {
            Logger.info(LOG_TAG, "Compare: got nicknames changed!");
            return false;
        } else if (!isSubsetOf(vCardEntry.getNoteList(), rawContactEntry.getNotes())) {
            Logger.info(LOG_TAG, "Compare: got notes changed!");
            return false;
        } else {
            return true;
        }
    }

    /**
     * Blank means null or only whitespace; for example "  " trims to length 0.
     */
    public final boolean isEmptyString(String str) {
        return str == null || str.trim().length() == 0;
    }
}
