/*
 * Stores and reads the visits of a plan in the visit table, one row per candidate place for a
 * given hour of a given day. Times are written and parsed with the SimpleDateFormat passed in.
 * Each visit refers to its place by Space _id, and cursorToLocalInfo loads that place through the
 * space data source. getAllVisitForDay regroups rows into Hora objects by groupHour, and
 * actualizaEscolhido moves the selected flag within one group.
 */
package welmevan.com.lisboacool.databaselocal;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import welmevan.com.lisboacool.application.AppController;
import welmevan.com.lisboacool.model.AuxAlarmes;
import welmevan.com.lisboacool.model.Hora;
import welmevan.com.lisboacool.model.LocalInfo;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.GregorianCalendar;

public class VisitDataSource {
    private SQLiteDatabase database;
    /**
     * The same format must be used for writing and parsing; a mismatch makes parsing fail in
     * cursorToLocalInfo.
     */
    private SimpleDateFormat formatoData;

    private String[] allColumns = { "_id", "hour",
            "dayId",
            "spaceId",
            "planId",
            "feedBack",
            "selected",
            "groupHour",
            "latitude",
            "longitude",
            "categoria",
            "price",
            "time",
            "showWarningReservation",
            "imageActionURL",
            "imageActionInternal"
    };

    public VisitDataSource(MySQLiteHelper dbHelper, SimpleDateFormat formatoData) {
        database = dbHelper.getWritableDatabase();
        this.formatoData = formatoData;
    }

    public boolean createVisit(LocalInfo localInfo, int dayId, int planId, String groupHour) {
        ContentValues values = new ContentValues();
        values.put("hour", formatoData.format(localInfo.getHora().getTime()));
        values.put("dayId", dayId);
        values.put("spaceId", localInfo.getLocal().getId());
        values.put("planId", planId);
        // Feedback is three-state. When it is null the column is not written and keeps its
        // default, which cursorToLocalInfo turns into null through isNull.
        if (localInfo.getFeedBackPos() != null) {
            values.put("feedBack", localInfo.getFeedBackPos() ? 1 : 0);
        }
        values.put("selected", localInfo.isEscolhido() ? 1 : 0);
        values.put("groupHour", groupHour);
        values.put("latitude", localInfo.getLat());
        values.put("longitude", localInfo.getLon());
        values.put("categoria", localInfo.getCategoriaEspaco());
        // A missing average price is stored as SQL NULL and read back as null.
        values.put("price", localInfo.getPrecoMedio() == null ? null : localInfo.getPrecoMedio().doubleValue());
        values.put("time", localInfo.getVisitTime());
        values.put("showWarningReservation", localInfo.isShowWarningReservation() ? 1 : 0);
        values.put("imageActionURL", localInfo.getImagemAccaoURL());
        values.put("imageActionInternal", localInfo.getImagemAccaoInterna());

        int idNewRow = (int) database.insert("visit", null, values);
        // The id is assigned even on failure, so localInfo then holds -1.
        localInfo.setId(idNewRow);

        // sem erros
        return idNewRow != -1;
    }

    private LocalInfo cursorToLocalInfo(Cursor cursor) {
        GregorianCalendar hora = new GregorianCalendar();
        try {
            // If parsing fails, hora keeps the current time from new GregorianCalendar.
            hora.setTime(formatoData.parse(cursor.getString(1)));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Columns are read by position, so this depends on the order of allColumns: 0 _id, 1 hour,
        // 3 spaceId, 5 feedBack, 6 selected, 8 and 9 coordinates, 10 categoria, 11 price, 12 time,
        // 13 warning flag, 14 and 15 action images. dayId, planId and groupHour are not passed on.
        return new LocalInfo(cursor.getInt(0),
                AppController.getmInstance().getSpaceDataSource().getSpaceId(cursor.getInt(3)),
                cursor.isNull(5) ? null : cursor.getInt(5) == 1,
                hora,
                cursor.getInt(6) == 1,
                cursor.getDouble(8), cursor.getDouble(9),
                cursor.getString(10),
                cursor.isNull(11) ? null : new BigDecimal(cursor.getDouble(11)),
                cursor.getInt(12),
                cursor.getInt(13) == 1,
                cursor.getString(14), cursor.getString(15));
    }

    // as visitas do dia agrupadas por hora, pela ordem em que foram guardadas
    public ArrayList<Hora> getAllVisitForDay(int dayId) {
        ArrayList<Hora> horas = new ArrayList<Hora>();

        Cursor cursor = database.query("visit", allColumns, "dayId = ?", new String[] { ""+dayId },
                null, null, "_id ASC");

        cursor.moveToFirst();
        Hora hora = null;
        while (!cursor.isAfterLast()) {
            String groupHour = cursor.getString(7);
            // A new Hora starts whenever groupHour differs from the previous row's. Example:
            // groupHours A, A, B give two Hora entries, A with two options and B with one. A, B, A
            // give three entries.
            if (hora == null || !hora.getId().equals(groupHour)) {
                hora = new Hora(groupHour, new ArrayList<LocalInfo>());
                horas.add(hora);
            }
            hora.getLocaisPossiveis().add(cursorToLocalInfo(cursor));
            cursor.moveToNext();
        }
        // certificar que fecha depois do cursor
        cursor.close();

        return horas;
    }

    // as visitas escolhidas do plano, por ordem de hora, para voltar a criar os alarmes
    public ArrayList<AuxAlarmes> getAlarmesReset(int planId) {
        ArrayList<AuxAlarmes> alarmes = new ArrayList<AuxAlarmes>();

        // Only selected visits of the plan, ordered by _id, which is the order in which they were
        // inserted.
        Cursor cursor = database.query("visit", allColumns, "planId = ? AND selected = ?",
                new String[] { ""+planId, "1" }, null, null, "_id ASC");

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            LocalInfo info = cursorToLocalInfo(cursor);
            alarmes.add(new AuxAlarmes(info.getHora(), info, info.getId()));
            cursor.moveToNext();
        }
        cursor.close();

        return alarmes;
    }

    public boolean deleteVisitForPlan(int planId) {
        // Returns false when the plan had no visits, as well as on failure.
        return database.delete("visit", "planId = ?", new String[]{String.valueOf(planId)}) > 0;
    }

    // a opcao escolhida de uma hora passa a ser a visita indicada
    public boolean actualizaEscolhido(String groupHour, Integer dayId, Integer visitId) {
        ContentValues values = new ContentValues();
        values.put("selected", 0);
        // Clears the selected flag on every visit of that hour on that day first, so at most the
        // one set below stays selected. The count from this update is ignored.
        database.update("visit", values, "groupHour = ? AND dayId = ?", new String[]{groupHour, String.valueOf(dayId)});
        values.put("selected", 1);
        // Only this second update decides the result. The two updates do not run in a transaction.
        return database.update("visit", values, "_id = ?", new String[]{String.valueOf(visitId)}) > 0;
    }

    public boolean actualizaFeedBack(Integer id, boolean positivo) {
        ContentValues values = new ContentValues();
        values.put("feedBack", positivo ? 1 : 0);
        // Overwrites any previous feedback; false when no visit has this id.
        return database.update("visit", values, "_id = ?", new String[]{String.valueOf(id)}) > 0;
    }

    public boolean actualizaImagemAccaoInterna(int id, String imagemAccaoInterna) {
        ContentValues values = new ContentValues();
        values.put("imageActionInternal", imagemAccaoInterna);
        return database.update("visit", values, "_id = ?", new String[]{String.valueOf(id)}) > 0;
    }
}
