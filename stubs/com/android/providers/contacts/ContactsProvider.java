/*
 * Stand-in for the device's Contacts provider (authority com.android.contacts), a part of the
 * phone that Robolectric lacks. It keeps the contacts inserted through it (display name and phone
 * number) in memory, answers ContactsContract.Contacts queries with _ID, LOOKUP_KEY and
 * DISPLAY_NAME rows, and serves Contacts.CONTENT_VCARD_URI/<lookup key> as that contact's vCard,
 * built from the stored fields. The start and the tests register it with
 * Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY).
 */
package com.android.providers.contacts;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ContactsProvider extends ContentProvider {

    private static final String[] COLUMNS = {Contacts._ID, Contacts.LOOKUP_KEY, Contacts.DISPLAY_NAME};

    private final List<ContentValues> contacts = new ArrayList<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    /** Stores a contact from its Contacts.DISPLAY_NAME and Phone.NUMBER values. */
    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        long id = contacts.size() + 1;
        ContentValues contact = new ContentValues(values);
        contact.put(Contacts._ID, id);
        contact.put(Contacts.LOOKUP_KEY, "lookup" + id);
        contacts.add(contact);
        return ContentUris.withAppendedId(Contacts.CONTENT_URI, id);
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String[] columns = projection != null ? projection : COLUMNS;
        MatrixCursor cursor = new MatrixCursor(columns);
        for (ContentValues contact : contacts) {
            Object[] row = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                row[i] = contact.get(columns[i]);
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    /** Serves CONTENT_VCARD_URI/<lookup key> from a file that holds the contact's vCard. */
    @Override
    public synchronized ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        for (ContentValues contact : contacts) {
            if (contact.getAsString(Contacts.LOOKUP_KEY).equals(uri.getLastPathSegment())) {
                String name = contact.getAsString(Contacts.DISPLAY_NAME);
                String vCard = "BEGIN:VCARD\r\nVERSION:2.1\r\nN:;" + name + ";;;\r\nFN:" + name
                        + "\r\nTEL;CELL:" + contact.getAsString(Phone.NUMBER) + "\r\nEND:VCARD\r\n";
                File file = new File(getContext().getCacheDir(), uri.getLastPathSegment() + ".vcf");
                try (FileOutputStream out = new FileOutputStream(file)) {
                    out.write(vCard.getBytes());
                } catch (IOException e) {
                    throw new FileNotFoundException(e.getMessage());
                }
                return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
            }
        }
        throw new FileNotFoundException("No contact " + uri);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }
}
