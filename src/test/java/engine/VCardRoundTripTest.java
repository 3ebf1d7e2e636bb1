package engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;

import org.robolectric.RuntimeEnvironment;

import com.android.vcard.exception.VCardVersionException;
import com.ixlalor.plugins.contacts.ContactsRestorePlugin;
import com.oplus.backup.sdk.v2.common.host.BREngineConfig;
import com.oplus.backup.sdk.v2.component.IPluginHandler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import contacts.dedup.ContentResolverEntryWriter;
import vcard.VCardComposer;
import vcard.VCardEntryImporter;
import vcard.VCardParser;
import vcard.VCardParserV21;
import vcard.VCardParserV30;

/** Contacts written as vCards by VCardComposer come back the same through the parser, importer and writer. */
@RunWith(RobolectricTestRunner.class)
public class VCardRoundTripTest {
    /** A host that takes no progress, errors or requests, for plugins run on their own. */
    static final IPluginHandler NO_HOST = new IPluginHandler() {
        @Override
        public void updateProgress(Bundle progress) {
        }

        @Override
        public void error(Bundle error) {
        }

        @Override
        public Intent requestHost(Intent request) {
            return null;
        }
    };

    private static final int V21 = -1073741824;
    private static final int V30 = -1073741823;
    private ContentResolver resolver;

    @Before
    public void setUp() {
        Robolectric.setupContentProvider(FakeContactsProvider.class, ContactsContract.AUTHORITY);
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
    }

    static long addContact(ContentResolver resolver, String given, String family, String[][] rows) {
        Uri raw = resolver.insert(ContactsContract.RawContacts.CONTENT_URI, new ContentValues());
        long id = Long.parseLong(raw.getLastPathSegment());
        ContentValues name = new ContentValues();
        name.put("raw_contact_id", id);
        name.put("mimetype", ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
        name.put("data1", given + " " + family);
        name.put("data2", given);
        name.put("data3", family);
        resolver.insert(ContactsContract.Data.CONTENT_URI, name);
        for (String[] row : rows) {
            ContentValues cv = new ContentValues();
            cv.put("raw_contact_id", id);
            cv.put("mimetype", row[0]);
            for (int i = 1; i + 1 < row.length; i += 2) {
                cv.put(row[i], row[i + 1]);
            }
            resolver.insert(ContactsContract.Data.CONTENT_URI, cv);
        }
        return id;
    }

    private String compose(int type) {
        Context context = RuntimeEnvironment.getApplication();
        VCardComposer composer = new VCardComposer(context, type, true);
        Cursor contacts = resolver.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
        assertTrue(composer.init(contacts));
        StringBuilder sb = new StringBuilder();
        while (!composer.isAfterLast()) {
            sb.append(composer.createOneEntry());
        }
        composer.terminate();
        return sb.toString();
    }

    /** mimetype|data1|data2|... of every data row, sorted. */
    private List<String> dataRows() {
        List<String> rows = new ArrayList<>();
        try (Cursor c = resolver.query(ContactsContract.Data.CONTENT_URI,
                new String[]{"mimetype", "data1", "data2", "data3", "data4", "data5", "is_primary"}, null, null, "_id")) {
            while (c.moveToNext()) {
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < c.getColumnCount(); i++) {
                    sb.append(c.getString(i)).append('|');
                }
                rows.add(sb.toString());
            }
        }
        Collections.sort(rows);
        return rows;
    }

    private void importInto(String vcf, VCardParser parser, int type) throws Exception {
        VCardEntryImporter importer = new VCardEntryImporter(type, new Account("PHONE", "com.android.localphone"));
        importer.addEntryHandler(new ContentResolverEntryWriter(resolver));
        parser.addInterpreter(importer);
        parser.parse(new ByteArrayInputStream(vcf.getBytes(StandardCharsets.UTF_8)));
    }

    /** Restores vcf as a backup's Contact/contact.vcf through ContactsRestorePlugin (prepare, then restore). */
    private void restoreThroughPlugin(String vcf) throws Exception {
        File root = Files.createTempDirectory("restore").toFile();
        File file = new File(root, "Contact/contact.vcf");
        assertTrue(file.getParentFile().mkdirs());
        Files.write(file.toPath(), vcf.getBytes(StandardCharsets.UTF_8));
        BREngineConfig config = new BREngineConfig();
        config.setRestoreRootPath(root.getPath());
        ContactsRestorePlugin plugin = new ContactsRestorePlugin();
        plugin.onCreate(RuntimeEnvironment.getApplication(), NO_HOST, config);
        plugin.onPrepare(new Bundle());
        plugin.onRestore(new Bundle());
    }

    private void seed() {
        addContact(resolver, "Anna", "Berg", new String[][]{
                {ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, "data1", "+4912345", "data2", "2", "is_primary", "1"},
                {ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, "data1", "0301234", "data2", "3"},
                {ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE, "data1", "anna@example.org", "data2", "1"},
                {ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE, "data1", "Grüße; zweite\nZeile"},
                {ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE, "data1", "Acme", "data2", "1", "data4", "Chef", "data5", "R&D"},
        });
        addContact(resolver, "Bo", "Li", new String[][]{
                {ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, "data1", "555", "data2", "1"},
        });
    }

    @Test
    public void contactsSurviveV21RoundTrip() throws Exception {
        seed();
        List<String> before = dataRows();
        String vcf = compose(V21);
        assertTrue(vcf, vcf.startsWith("BEGIN:VCARD\r\nVERSION:2.1\r\n"));
        assertTrue("non-ASCII goes quoted-printable: " + vcf, vcf.contains("CHARSET=UTF-8;ENCODING=QUOTED-PRINTABLE"));

        resolver.delete(ContactsContract.Data.CONTENT_URI, null, null);
        resolver.delete(ContactsContract.RawContacts.CONTENT_URI, null, null);
        importInto(vcf, new VCardParserV21(V21), V21);

        assertEquals(before, dataRows());
        try (Cursor c = resolver.query(ContactsContract.RawContacts.CONTENT_URI, new String[]{"account_name", "account_type"}, null, null, null)) {
            assertEquals(2, c.getCount());
            c.moveToFirst();
            assertEquals("PHONE", c.getString(0));
            assertEquals("com.android.localphone", c.getString(1));
        }
    }

    @Test
    public void quotedPrintableSoftBreakBeforeASpaceKeepsTheSpace() throws Exception {
        importInto("BEGIN:VCARD\r\nVERSION:2.1\r\nN:Berg;Anna;;;\r\n"
                + "NOTE;CHARSET=UTF-8;ENCODING=QUOTED-PRINTABLE:ab=\r\n cd\r\nEND:VCARD\r\n",
                new VCardParserV21(V21), V21);
        assertTrue(dataRows().toString(),
                dataRows().contains(ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE + "|ab cd|null|null|null|null|0|"));
    }

    @Test
    public void contactsSurviveV30RoundTrip() throws Exception {
        seed();
        List<String> before = dataRows();
        String vcf = compose(V30);
        assertTrue(vcf, vcf.contains("VERSION:3.0") && vcf.contains("TEL;TYPE=CELL;TYPE=PREF:+4912345"));
        resolver.delete(ContactsContract.Data.CONTENT_URI, null, null);
        resolver.delete(ContactsContract.RawContacts.CONTENT_URI, null, null);
        importInto(vcf, new VCardParserV30(V30), V30);
        assertEquals(before, dataRows());
    }

    @Test
    public void parserOfAnotherVersionRefusesTheCard() throws Exception {
        seed();
        String vcf = compose(V21);
        try {
            importInto(vcf, new VCardParserV30(V30), V30);
            fail("a 3.0 parser read a 2.1 card");
        } catch (VCardVersionException expected) {
            // the restore plugin picks the parser from the file's VERSION line instead
        }
    }

    @Test
    public void restorePluginReadsAV40BackupWithTheV40Parser() throws Exception {
        restoreThroughPlugin("BEGIN:VCARD\r\nVERSION:4.0\r\nFN:Anna Berg\r\nN:Berg;Anna;;;\r\n"
                + "TEL;TYPE=CELL:+4912345\r\nEND:VCARD\r\n");
        assertTrue(dataRows().toString(),
                dataRows().contains(ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE + "|+4912345|2|null|null|null|0|"));
    }

    @Test
    public void restoreDoesNotSkipACardWhosePhonesOnlyOverlapAStoredContactsRepeatedPhone() throws Exception {
        String phone = ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE;
        addContact(resolver, "Anna", "Berg", new String[][]{
                {phone, "data1", "+4912345", "data2", "2"}, {phone, "data1", "+4912345", "data2", "2"}});
        // every name part is set: dedup reads a missing stored part as "" and the card's as null
        ContentValues parts = new ContentValues();
        parts.put("data4", "Dr.");
        parts.put("data5", "Maria");
        parts.put("data6", "Jr.");
        resolver.update(ContactsContract.Data.CONTENT_URI, parts, "mimetype = ?",
                new String[]{ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE});
        restoreThroughPlugin("BEGIN:VCARD\r\nVERSION:2.1\r\nFN:Anna Berg\r\nN:Berg;Anna;Maria;Dr.;Jr.\r\n"
                + "TEL;CELL:+4912345\r\nTEL;CELL:0301234\r\nEND:VCARD\r\n");
        assertTrue(dataRows().toString(), dataRows().contains(phone + "|0301234|2|null|null|null|0|"));
    }
}
