/*
 * Stores and reads the addresses of a space in the local SQLite table "address", with each row
 * tied to a space by its spaceId. createAddress writes one MoradaInfo and copies the new row id
 * back into it. getAllAddressForSpace queries by spaceId and turns each row into a MoradaInfo
 * through cursorToAddress.
 */
package welmevan.com.lisboacool.databaselocal;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import welmevan.com.lisboacool.model.MoradaInfo;

import java.util.ArrayList;

public class AddressDataSource {
    private SQLiteDatabase database;

    /**
     * This order fixes the cursor indexes read in cursorToAddress: 0 _id, 1 longitude, 2 latitude,
     * 3 address, 4 area, 5 telefone.
     */
    private String[] allColumns = { "_id", "longitude",
            "latitude",
            "address",
            "area",
            "telefone",
            "spaceId"
    };


    public AddressDataSource(MySQLiteHelper dbHelper) {
        database = dbHelper.getWritableDatabase();
    }

    public boolean createAddress(MoradaInfo moradaInfo,int spaceId) {
        ContentValues values = new ContentValues();
        values.put("longitude", moradaInfo.getLon());
        values.put("latitude", moradaInfo.getLat());
        values.put("address", moradaInfo.getMorada());
        values.put("area", moradaInfo.getCodigoPostal());
        values.put("telefone", moradaInfo.getTelefone());

        values.put("spaceId", spaceId);

        // insert returns -1 when it fails. The id is set on moradaInfo before that check, so a
        // failed insert leaves the object's id at -1.
        int idNewRow = (int) database.insert("address", null, values);
        moradaInfo.setId(idNewRow);

        // sem erros
        return idNewRow != -1;
    }

    private MoradaInfo cursorToAddress(Cursor cursor) {
        Integer id = cursor.getInt(0);
        // Latitude (index 2) is passed before longitude (index 1).
        MoradaInfo moradaInfo = new MoradaInfo(id,cursor.getString(3),cursor.getString(4),cursor.getString(5),
                cursor.getDouble(2),cursor.getDouble(1));


        return moradaInfo;
    }

    public ArrayList<MoradaInfo> getAllAddressForSpace(int spaceId) {
        ArrayList<MoradaInfo> moradas = new ArrayList<MoradaInfo>();

        Cursor cursor = database.query("address",
                allColumns,
                "spaceId = ?",
                new String[] { ""+spaceId },
                null, null, "_id ASC");


        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            MoradaInfo moradaInfo = cursorToAddress(cursor);
            moradas.add(moradaInfo);
            cursor.moveToNext();
        }
        // certificar que fecha depois do cursor
        cursor.close();

        return moradas;
    }
}
