// Stand-in for the device's media store, which Robolectric does not have: a ContentProvider for
// the "media" authority that holds image rows (_id, _data, datetaken, date_added) of the internal
// and external volumes in memory. It answers queries sorted by one column with an optional limit,
// given as a sort string ("datetaken desc limit 1") or as query arguments, opens a row's image
// file, and notifies observers when a row is added. Runs and tests register it as the device's.
package device;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class MediaStoreProvider extends ContentProvider {
    private static final String[] COLUMNS = {"_id", "_data", "datetaken", "date_added"};

    private final List<ContentValues> rows = new ArrayList<>();
    private long nextId;

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        row.put("_id", ++nextId);
        row.put("volume", uri.getPathSegments().get(0));
        rows.add(row);
        getContext().getContentResolver().notifyChange(uri, null);
        return ContentUris.withAppendedId(uri, nextId);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, Bundle queryArgs, CancellationSignal signal) {
        String sort = null;
        if (queryArgs != null && queryArgs.containsKey(ContentResolver.QUERY_ARG_SORT_COLUMNS)) {
            sort = queryArgs.getStringArray(ContentResolver.QUERY_ARG_SORT_COLUMNS)[0]
                    + (queryArgs.getInt(ContentResolver.QUERY_ARG_SORT_DIRECTION) == ContentResolver.QUERY_SORT_DIRECTION_DESCENDING ? " desc" : " asc");
            if (queryArgs.containsKey(ContentResolver.QUERY_ARG_LIMIT))
                sort += " limit " + queryArgs.getInt(ContentResolver.QUERY_ARG_LIMIT);
        }
        return query(uri, projection, null, null, sort);
    }

    /** Selections are not supported; sortOrder is "column [asc|desc] [limit n]". */
    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<ContentValues> found = find(uri);
        int limit = Integer.MAX_VALUE;
        if (sortOrder != null) {
            String[] words = sortOrder.trim().split("\\s+");
            Comparator<ContentValues> order = Comparator.comparing(row -> row.getAsLong(words[0]));
            found.sort(words.length > 1 && words[1].equalsIgnoreCase("desc") ? order.reversed() : order);
            for (int i = 1; i + 1 < words.length; i++)
                if (words[i].equalsIgnoreCase("limit"))
                    limit = Integer.parseInt(words[i + 1]);
        }
        String[] columns = projection != null ? projection : COLUMNS;
        MatrixCursor cursor = new MatrixCursor(columns);
        for (ContentValues row : found.subList(0, Math.min(limit, found.size()))) {
            Object[] values = new Object[columns.length];
            for (int i = 0; i < columns.length; i++)
                values[i] = row.get(columns[i]);
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        List<ContentValues> found = find(uri);
        if (found.isEmpty())
            throw new FileNotFoundException(uri.toString());
        return ParcelFileDescriptor.open(new File(found.get(0).getAsString("_data")), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    // The rows of the uri's volume, or the one row its id names.
    private synchronized List<ContentValues> find(Uri uri) {
        List<String> path = uri.getPathSegments();
        List<ContentValues> found = new ArrayList<>();
        for (ContentValues row : rows)
            if (row.getAsString("volume").equals(path.get(0))
                    && (path.size() < 4 || row.getAsLong("_id") == Long.parseLong(path.get(3))))
                found.add(row);
        return found;
    }

    @Override
    public String getType(Uri uri) {
        return "image/*";
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
