// Stand-in for the contacts app: its provider (a few contacts in memory) and its vCard viewer.
package com.huawei.android.wfdft.host;

import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/**
 * The contacts of a phone as the contacts provider gives them: the tables contacts (_id,
 * display_name) and data (contact_id, mimetype, data1..data3), queried by the last path segment
 * of content://com.android.contacts/contacts or /data. Read-only. install() puts the contacts app
 * on the phone: this provider, and its vCard viewer's activity (package com.android.contacts,
 * actions VIEW for text/x-vcard and huawei.intent.action.VIEW_WLAN_VCARD).
 */
public class StandInContactsProvider extends ContentProvider {
    /** Per contact: display name, given name, family name, phone number, e-mail address (or null). */
    public static final String[][] CONTACTS = {
        {"Ada Lovelace", "Ada", "Lovelace", "+44 20 7946 0001", "ada@example.org"},
        {"Alan Turing", "Alan", "Turing", "+44 20 7946 0002", null},
        {"Grace Hopper", "Grace", "Hopper", "+1 202 555 0103", "grace@example.com"},
    };

    /** The contacts app's vCard viewer. */
    public static final ComponentName VIEWER = new ComponentName("com.android.contacts",
            "com.android.contacts.VcardViewerActivity");

    private SQLiteDatabase db;

    /** Installs the contacts app: registers the provider and the viewer's intent filters. */
    public static void install() {
        Robolectric.setupContentProvider(StandInContactsProvider.class, ContactsContract.AUTHORITY);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addAction("huawei.intent.action.VIEW_WLAN_VCARD");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        try {
            filter.addDataType("text/x-vcard");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            throw new IllegalStateException(e);
        }
        org.robolectric.shadows.ShadowPackageManager pm =
                Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.addActivityIfNotPresent(VIEWER);
        pm.addIntentFilterForActivity(VIEWER, filter);
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY, display_name TEXT)");
        db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY, contact_id INTEGER, mimetype TEXT,"
                + " data1 TEXT, data2 TEXT, data3 TEXT)");
        for (String[] contact : CONTACTS) {
            ContentValues values = new ContentValues();
            values.put("display_name", contact[0]);
            long id = db.insert("contacts", null, values);
            insertData(id, CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, contact[0], contact[1],
                    contact[2]);
            insertData(id, CommonDataKinds.Phone.CONTENT_ITEM_TYPE, contact[3],
                    String.valueOf(CommonDataKinds.Phone.TYPE_MOBILE), null);
            if (contact[4] != null) {
                insertData(id, CommonDataKinds.Email.CONTENT_ITEM_TYPE, contact[4],
                        String.valueOf(CommonDataKinds.Email.TYPE_HOME), null);
            }
        }
        return true;
    }

    private void insertData(long contactId, String mimeType, String data1, String data2, String data3) {
        ContentValues values = new ContentValues();
        values.put("contact_id", contactId);
        values.put("mimetype", mimeType);
        values.put("data1", data1);
        values.put("data2", data2);
        values.put("data3", data3);
        db.insert("data", null, values);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String table = uri.getLastPathSegment();
        if (!"contacts".equals(table) && !"data".equals(table)) {
            return null;
        }
        return db.query(table, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("read-only");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("read-only");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("read-only");
    }
}
