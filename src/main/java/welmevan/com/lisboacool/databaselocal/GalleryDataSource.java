/*
 * Keeps the image URLs of each space in the "gallery" table. createGallery inserts one URL row for
 * a space, and getAllGalleryForSpace returns that space's URLs as plain strings in id order.
 */
package welmevan.com.lisboacool.databaselocal;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class GalleryDataSource {
    private SQLiteDatabase database;

    private String[] allColumns = { "_id",
            "url",
            "spaceId"
    };

    public GalleryDataSource(MySQLiteHelper dbHelper) {
        database = dbHelper.getWritableDatabase();
    }

    public boolean createGallery(String galleryUrl, int spaceId) {
        ContentValues values = new ContentValues();
        values.put("url", galleryUrl);

        values.put("spaceId", spaceId);

        // insert returns -1 when the row cannot be written, and that becomes false.
        long idNewRow = database.insert("gallery", null, values);

        // sem erros
        if(idNewRow != -1) {
            return true;
        }else {
            return false;
        }
    }

    private String cursorToGallery(Cursor cursor) {
        // Index 1 is url in allColumns. Only the URL is kept; the id and spaceId are dropped.
        String galleryUrl = cursor.getString(1);


        return galleryUrl;
    }

    public ArrayList<String> getAllGalleryForSpace(int spaceId) {
        ArrayList<String> galleryPlaces = new ArrayList<String>();

        Cursor cursor = database.query("gallery",
                allColumns,
                "spaceId = ?",
                new String[] { ""+spaceId },
                null, null, "_id ASC");


        // When no rows match, moveToFirst leaves the cursor after the last row, so the loop never
        // runs and an empty list is returned.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            String galleryUrl = cursorToGallery(cursor);
            galleryPlaces.add(galleryUrl);
            cursor.moveToNext();
        }

        cursor.close();

        return galleryPlaces;
    }
}
