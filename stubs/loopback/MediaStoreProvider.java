package loopback;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for the device's media store (Android's MediaProvider, authority "media"), which Robolectric does not
 * have; a run registers it with {@code Robolectric.setupContentProvider(MediaStoreProvider.class, "media")}.
 * An insert keeps the row with its {@code _id} and the file it names: {@code <files>/media/<RELATIVE_PATH>/<DISPLAY_NAME>}
 * (or its {@code _data} path), written through {@code openFile}; a query or delete selects rows of the
 * collection by {@code <column> = ?} terms joined by AND (or all rows), and a delete removes the files too.
 */
public class MediaStoreProvider extends ContentProvider {
    private final List<ContentValues> rows = new ArrayList<>();
    private long nextId = 1;

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        ContentValues row = row(uri);
        return row == null ? null : row.getAsString(MediaStore.MediaColumns.MIME_TYPE);
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        long id = nextId++;
        row.put(MediaStore.MediaColumns._ID, id);
        row.put("collection", uri.toString());
        if (!row.containsKey(MediaStore.MediaColumns.DATA)) {
            String relative = row.getAsString(MediaStore.MediaColumns.RELATIVE_PATH);
            File folder = new File(getContext().getFilesDir(), "media/" + (relative == null ? "" : relative));
            row.put(MediaStore.MediaColumns.DATA, new File(folder, row.getAsString(MediaStore.MediaColumns.DISPLAY_NAME)).getPath());
        }
        rows.add(row);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<ContentValues> found = select(uri, selection, selectionArgs);
        Set<String> columns = new LinkedHashSet<>();
        for (ContentValues row : found) {
            columns.addAll(row.keySet());
        }
        String[] names = projection != null ? projection : columns.toArray(new String[0]);
        MatrixCursor cursor = new MatrixCursor(names);
        for (ContentValues row : found) {
            Object[] values = new Object[names.length];
            for (int i = 0; i < names.length; i++) {
                values[i] = row.get(names[i]);
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        List<ContentValues> found = select(uri, selection, selectionArgs);
        for (ContentValues row : found) {
            new File(row.getAsString(MediaStore.MediaColumns.DATA)).delete();
        }
        rows.removeAll(found);
        return found.size();
    }

    @Override
    public synchronized int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        List<ContentValues> found = select(uri, selection, selectionArgs);
        for (ContentValues row : found) {
            row.putAll(values);
        }
        return found.size();
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        ContentValues row = row(uri);
        if (row == null) {
            throw new FileNotFoundException("no media row " + uri);
        }
        File file = new File(row.getAsString(MediaStore.MediaColumns.DATA));
        file.getParentFile().mkdirs();
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
    }

    private synchronized ContentValues row(Uri uri) {
        List<ContentValues> found = select(uri, null, null);
        return found.size() == 1 ? found.get(0) : null;
    }

    /** The rows of the collection (or the one row that the uri's id names) that match every {@code column = ?} term. */
    private List<ContentValues> select(Uri uri, String selection, String[] args) {
        String collection = uri.toString();
        Long id = null;
        try {
            id = ContentUris.parseId(uri);
            collection = collection.substring(0, collection.lastIndexOf('/'));
        } catch (RuntimeException e) {
            // a collection, not one row
        }
        String[] terms = selection == null || selection.trim().isEmpty() ? new String[0] : selection.split("(?i)\\s+AND\\s+");
        List<ContentValues> found = new ArrayList<>();
        for (ContentValues row : rows) {
            boolean match = collection.equals(row.getAsString("collection"))
                    && (id == null || id.equals(row.getAsLong(MediaStore.MediaColumns._ID)));
            for (int i = 0; match && i < terms.length; i++) {
                String column = terms[i].replaceAll("\\s*=\\s*\\?\\s*$", "").trim();
                match = args != null && i < args.length && args[i].equals(row.getAsString(column));
            }
            if (match) {
                found.add(row);
            }
        }
        return found;
    }
}
