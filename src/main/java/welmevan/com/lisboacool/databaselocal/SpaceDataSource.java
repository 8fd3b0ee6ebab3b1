/*
 * Stores and reads places (Local) in the Space table of the local SQLite database. createSpace
 * writes one row, then asks AppController's address and gallery data sources to store the place's
 * addresses and images under the new row id. cursorToLocal rebuilds a Local from a row and loads
 * its gallery and addresses by that same id. The remaining methods query rows by nid, _id or flag,
 * or update single columns: favourite, contact availability, internal image and the my_space mark.
 */
package welmevan.com.lisboacool.databaselocal;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import welmevan.com.lisboacool.application.AppController;
import welmevan.com.lisboacool.model.EspacoDono;
import welmevan.com.lisboacool.model.Local;
import welmevan.com.lisboacool.model.MoradaInfo;

import java.util.ArrayList;

public class SpaceDataSource {
    private SQLiteDatabase database;

    /**
     * Read by name with getColumnIndexOrThrow, so the order here does not matter, but every column
     * cursorToLocal reads must be listed.
     */
    private String[] allColumns = { "_id", "body",
            "imageURL",
            "nid",
            "title",
            "imageInternal",
            "favorite",
            "horaLivre",
            "typeKitchen",
            "chat",
            "email",
            "emailAvailable",
            "telefone_Available",
            "my_space",
            "imageFavURL",
            "imageFavInternal",
            "urlShare"
    };

    public SpaceDataSource(MySQLiteHelper dbHelper) {
        // Opens the writable database once; every method uses this same handle.
        database = dbHelper.getWritableDatabase();
    }

    // guarda o espaco com as suas moradas e galeria
    public boolean createSpace(Local local, boolean meuEspaco) {
        ContentValues values = new ContentValues();
        values.put("body", local.getDescricao());
        values.put("imageURL", local.getImagemUrl());
        values.put("nid", local.getNid());
        values.put("title", local.getNome());
        values.put("imageInternal", local.getImagemInterna());
        values.put("favorite", local.isFavorito() ? 1 : 0);
        values.put("horaLivre", local.isHoraLivre() ? 1 : 0);
        values.put("typeKitchen", local.getTipoCozinha());
        values.put("chat", local.isChatDisponivel() ? 1 : 0);
        values.put("email", local.getEmail());
        values.put("emailAvailable", local.isEmailDisponivel() ? 1 : 0);
        values.put("telefone_Available", local.isTelefoneDisponivel() ? 1 : 0);
        values.put("my_space", meuEspaco ? 1 : 0);
        values.put("imageFavURL", local.getImagemFavURL());
        values.put("imageFavInternal", local.getImagemFavInterna());
        values.put("urlShare", local.getUrlPartilha());

        // The transaction commits only if setTransactionSuccessful is reached. Any failure leaves
        // it unmarked, so endTransaction rolls back the Space insert.
        database.beginTransaction();
        int idNewRow = (int) database.insert("Space", null, values);
        // insert returns -1 on failure; the row id is narrowed to int and used as the foreign key
        // for addresses and images.
        boolean noErros = idNewRow != -1;

        AddressDataSource addressDataSource = AppController.getmInstance().getAddressDataSource();
        for (MoradaInfo moradaInfo : local.getMoradas()) {
            // After the first failure the loops keep iterating but make no more calls. With no
            // addresses and no images, success depends only on the insert.
            if (noErros) {
                noErros = addressDataSource.createAddress(moradaInfo, idNewRow);
            }
        }
        GalleryDataSource galleryDataSource = AppController.getmInstance().getGalleryDataSource();
        for (String url : local.getGaleria()) {
            if (noErros) {
                noErros = galleryDataSource.createGallery(url, idNewRow);
            }
        }

        if (noErros) {
            database.setTransactionSuccessful();
            // The Local gets its database id only when everything succeeded.
            local.setId(idNewRow);
        }
        database.endTransaction();

        return noErros;
    }

    public Local cursorToLocal(Cursor cursor) {
        // Runs two more queries for each row, for gallery and addresses, keyed by this _id.
        int id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));

        return new Local(cursor.getString(cursor.getColumnIndexOrThrow("nid")),
                cursor.getString(cursor.getColumnIndexOrThrow("title")),
                cursor.getString(cursor.getColumnIndexOrThrow("body")),
                cursor.getString(cursor.getColumnIndexOrThrow("imageURL")),
                cursor.getString(cursor.getColumnIndexOrThrow("imageInternal")),
                id,
                AppController.getmInstance().getGalleryDataSource().getAllGalleryForSpace(id),
                cursor.getInt(cursor.getColumnIndexOrThrow("favorite")) == 1,
                cursor.getInt(cursor.getColumnIndexOrThrow("horaLivre")) == 1,
                cursor.getString(cursor.getColumnIndexOrThrow("typeKitchen")),
                cursor.getInt(cursor.getColumnIndexOrThrow("chat")) == 1,
                cursor.getString(cursor.getColumnIndexOrThrow("email")),
                cursor.getInt(cursor.getColumnIndexOrThrow("emailAvailable")) == 1,
                cursor.getInt(cursor.getColumnIndexOrThrow("telefone_Available")) == 1,
                AppController.getmInstance().getAddressDataSource().getAllAddressForSpace(id),
                cursor.getString(cursor.getColumnIndexOrThrow("imageFavURL")),
                cursor.getString(cursor.getColumnIndexOrThrow("imageFavInternal")),
                cursor.getString(cursor.getColumnIndexOrThrow("urlShare")));
    }

    private ArrayList<Local> getSpaces(String selection, String[] args) {
        ArrayList<Local> locais = new ArrayList<Local>();

        // Ordered by _id, so rows come back in insertion order.
        Cursor cursor = database.query("Space", allColumns, selection, args, null, null, "_id ASC");

        // On an empty cursor isAfterLast is already true, so the loop is skipped and an empty list
        // is returned.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            locais.add(cursorToLocal(cursor));
            cursor.moveToNext();
        }
        // certificar que fecha depois do cursor
        cursor.close();

        return locais;
    }

    public Local getSpaceNid(String nid) {
        ArrayList<Local> locais = getSpaces("nid = ?", new String[]{nid});
        // If several rows share a nid, the one with the lowest _id wins; null when none match.
        return locais.isEmpty() ? null : locais.get(0);
    }

    public Local getSpaceId(int id) {
        ArrayList<Local> locais = getSpaces("_id = ?", new String[]{String.valueOf(id)});
        return locais.isEmpty() ? null : locais.get(0);
    }

    public boolean existeEspacoNid(String nid) {
        Cursor cursor = database.query("Space", allColumns, "nid = ?", new String[]{nid}, null, null, null);
        // moveToFirst is false for an empty result, which gives the existence test without
        // building a Local.
        boolean existe = cursor.moveToFirst();
        cursor.close();
        return existe;
    }

    public boolean actualizaFavorito(Integer id, boolean favorito) {
        ContentValues values = new ContentValues();
        values.put("favorite", favorito ? 1 : 0);
        // Returns true only if at least one row matched the id.
        return database.update("Space", values, "_id = ?", new String[]{String.valueOf(id)}) > 0;
    }

    public boolean actualizaImagemInterna(int id, String imagemInterna) {
        ContentValues values = new ContentValues();
        values.put("imageInternal", imagemInterna);
        return database.update("Space", values, "_id = ?", new String[]{String.valueOf(id)}) > 0;
    }

    /**
     * The caller owns the returned cursor and must close it. Favourites are sorted by title.
     */
    public Cursor getCursorFavoritos() {
        return database.query("Space", allColumns, "favorite = ?", new String[]{"1"}, null, null, "title ASC");
    }

    public int getTotalFavoritos() {
        Cursor cursor = getCursorFavoritos();
        // Closes its own cursor after counting.
        int total = cursor.getCount();
        cursor.close();
        return total;
    }

    public ArrayList<EspacoDono> getMeusEspacos() {
        ArrayList<EspacoDono> espacos = new ArrayList<EspacoDono>();
        // Own spaces come in _id order, each wrapped in an EspacoDono with 0 as the second
        // argument.
        for (Local local : getSpaces("my_space = ?", new String[]{"1"})) {
            espacos.add(new EspacoDono(local, 0));
        }
        return espacos;
    }

    public boolean setMeuEspaco(String nid) {
        ContentValues values = new ContentValues();
        values.put("my_space", 1);
        // Marks every row with this nid; false when no row matches.
        return database.update("Space", values, "nid = ?", new String[]{nid}) > 0;
    }

    public void resetMeusEspacos() {
        ContentValues values = new ContentValues();
        values.put("my_space", 0);
        // Clears the mark on every row; calling setMeuEspaco afterwards for each current nid
        // leaves only those marked.
        database.update("Space", values, null, null);
    }

    public boolean actualizaContactos(String nid, boolean chat, boolean email, boolean telefone) {
        ContentValues values = new ContentValues();
        values.put("chat", chat ? 1 : 0);
        values.put("emailAvailable", email ? 1 : 0);
        values.put("telefone_Available", telefone ? 1 : 0);
        // Updates only the three availability flags; the stored email address is left unchanged.
        return database.update("Space", values, "nid = ?", new String[]{nid}) > 0;
    }
}
