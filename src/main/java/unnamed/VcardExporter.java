/*
 * Turns contacts from the contacts provider into vCard 3.0 text one at a time. A caller runs
 * queryContacts to open the contacts cursor, then calls readNextVcard while isEnd is false, and
 * finally calls close. readNextVcard reads the current contact row, runs a second query for that
 * contact's data rows and then advances the shared cursor.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import android.provider.ContactsContract;

/**
 * Composes the contacts of the contacts provider one by one as vCard 3.0 entries: name, phone
 * numbers and e-mail addresses.
 */
public class VcardExporter {
    private static final String CRLF = "\r\n";

    private final Context context;
    /**
     * Cursor shared by queryContacts, isEnd, readNextVcard and close. It is null before any query,
     * after a failed query and after close.
     */
    private Cursor contacts;

    public VcardExporter(Context context) {
        this.context = context;
    }

    /**
     * Starts on the contacts the query selects. False when the query failed or found none.
     */
    public boolean queryContacts(Uri uri, String selection, String[] selectionArgs, String sortOrder) {
        try {
            contacts = context.getContentResolver().query(uri,
                    new String[] {ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME},
                    selection, selectionArgs, sortOrder);
        } catch (SQLException | SecurityException e) {
            HwWifiDirectLog.logError("VcardExporter", "query contacts failed");
            contacts = null;
        }
        // moveToFirst puts the cursor on the first contact so readNextVcard can read it at once.
        // It yields false for an empty result.
        return contacts != null && contacts.moveToFirst();
    }

    public boolean isEnd() {
        return contacts == null || contacts.isAfterLast();
    }

    /**
     * The vCard of the current contact; moves on to the next one.
     */
    public String readNextVcard() {
        // Precondition: queryContacts returned true and isEnd is false. Columns 0 and 1 follow the
        // projection: _ID, then DISPLAY_NAME.
        String id = contacts.getString(0);
        String displayName = contacts.getString(1);
        StringBuilder vcard = new StringBuilder("BEGIN:VCARD").append(CRLF).append("VERSION:3.0").append(CRLF);
        String family = "";
        String given = "";
        StringBuilder rest = new StringBuilder();
        // Columns 0 to 3 are MIMETYPE, DATA1, DATA2 and DATA3. For a structured name DATA2 is the
        // given name and DATA3 the family name. For phone and e-mail rows DATA1 holds the number
        // or address.
        Cursor data = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI,
                new String[] {ContactsContract.Data.MIMETYPE, ContactsContract.Data.DATA1,
                    ContactsContract.Data.DATA2, ContactsContract.Data.DATA3},
                ContactsContract.Data.CONTACT_ID + "=?", new String[] {id}, null);
        if (data != null) {
            try {
                while (data.moveToNext()) {
                    String mimeType = data.getString(0);
                    if (ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE.equals(mimeType)) {
                        // If a contact has several name rows, the last one read wins.
                        given = nonNull(data.getString(2));
                        family = nonNull(data.getString(3));
                    } else if (ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE.equals(mimeType)) {
                        rest.append("TEL:").append(escape(data.getString(1))).append(CRLF);
                    } else if (ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE.equals(mimeType)) {
                        rest.append("EMAIL:").append(escape(data.getString(1))).append(CRLF);
                    }
                }
            } finally {
                data.close();
            }
        }
        // N has five parts: family, given, additional, prefix and suffix, and the last three stay
        // empty. For example, family Smith and given Jo gives "N:Smith;Jo;;;".
        vcard.append("N:").append(escape(family)).append(';').append(escape(given)).append(";;;").append(CRLF);
        vcard.append("FN:").append(escape(displayName)).append(CRLF);
        // TEL and EMAIL lines follow N and FN in the order the data rows arrived.
        vcard.append(rest).append("END:VCARD").append(CRLF);
        // Advancing here is what makes isEnd true after the last contact.
        contacts.moveToNext();
        return vcard.toString();
    }

    public void close() {
        if (contacts != null) {
            contacts.close();
            contacts = null;
        }
    }

    private static String nonNull(String value) {
        return value == null ? "" : value;
    }

    /**
     * Backslashes are doubled first so the ones added before ';', ',' and newline are not doubled
     * again. For example, "a;b" becomes "a\;b".
     */
    private static String escape(String value) {
        return nonNull(value).replace("\\", "\\\\").replace(";", "\\;").replace(",", "\\,")
                .replace("\n", "\\n");
    }
}
