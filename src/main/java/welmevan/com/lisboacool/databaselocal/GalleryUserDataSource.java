/*
 * Records photo paths for a space within a plan in the table named by
 * MySQLiteHelper.TABLE_GALLERY_USER. It only inserts rows and reports success as a boolean.
 */
package welmevan.com.lisboacool.databaselocal;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

public class GalleryUserDataSource {
    private SQLiteDatabase database;

    private String[] allColumns = { "_id",
            "path",
            "spaceId",
            "planId"
    };


    public GalleryUserDataSource(MySQLiteHelper dbHelper) {
        database = dbHelper.getWritableDatabase();
    }

    public boolean createGallery(String galleryUrl, int spaceId,int planId) {
        ContentValues values = new ContentValues();
        values.put("path", galleryUrl);

        values.put("spaceId", spaceId);
        values.put("planId", planId);

        // A return of -1 means the insert failed and maps to false.
        long idNewRow = database.insert(MySQLiteHelper.TABLE_GALLERY_USER, null, values);

        // sem erros
        if(idNewRow != -1) {
            return true;
        }else {
            return false;
        }
    }
}
