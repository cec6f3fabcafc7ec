/*
 * Answers a query with the rows added for that exact URI, in the order they were added. It ignores
 * the selection, its arguments and the sort order, and writes do nothing. Tests register it under
 * an authority with Robolectric and fill it with add.
 */
package media.global.photocallerscreen;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The test phone's contacts or media store: the rows that a URI answers, each column by name.
 */
public class FakeProvider extends ContentProvider {

    /**
     * Keyed by the full URI, so a row added under one URI is never returned for another, not even
     * a child path.
     */
    final Map<Uri, List<Map<String, Object>>> rows = new HashMap<>();

    void add(Uri uri, Map<String, Object> row) {
        rows.computeIfAbsent(uri, u -> new ArrayList<>()).add(row);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(projection);
        // An unknown URI gives an empty cursor with the requested columns, not null.
        for (Map<String, Object> row : rows.getOrDefault(uri, List.of())) {
            MatrixCursor.RowBuilder builder = cursor.newRow();
            for (String column : projection) {
                // A column that the row lacks becomes null in the cursor.
                builder.add(row.get(column));
            }
        }
        return cursor;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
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
