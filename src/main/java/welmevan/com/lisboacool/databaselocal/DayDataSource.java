/*
 * Saves the days of a plan in the "day" table and rebuilds them, with their visits, when reading.
 * createDay writes the day row, then writes one visit for each possible place of each hour through
 * the shared VisitDataSource, first making sure that place has a local space row. Reading parses
 * the stored date with the same SimpleDateFormat used to write it, then fetches each day's visits
 * by the day's id. Deleting removes a plan's visits before its days.
 */
package welmevan.com.lisboacool.databaselocal;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import welmevan.com.lisboacool.application.AppController;
import welmevan.com.lisboacool.model.DiaRoteiro;
import welmevan.com.lisboacool.model.Hora;
import welmevan.com.lisboacool.model.Local;
import welmevan.com.lisboacool.model.LocalInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.GregorianCalendar;

public class DayDataSource {
    private SQLiteDatabase database;
    private SimpleDateFormat formatoData;

    /**
     * Column order sets the cursor indexes used in cursorToDay: 0 _id, 1 date, 2 dayNumber.
     */
    private String[] allColumns = { "_id", "date",
            "dayNumber",
            "planId"
    };


    public DayDataSource(MySQLiteHelper dbHelper, SimpleDateFormat formatoData) {
        database = dbHelper.getWritableDatabase();
        this.formatoData = formatoData;
    }

    public boolean createDay(DiaRoteiro diaRoteiro,int planId) {
        ContentValues values = new ContentValues();
        // The date is stored as text in formatoData's pattern, and cursorToDay parses it back with
        // that same pattern.
        values.put("date", formatoData.format(diaRoteiro.getDia().getTime()));
        values.put("dayNumber", diaRoteiro.getNumeroDia());
        values.put("planId", planId);

        int dayId = (int) database.insert("day", null, values);
        // When the day insert fails, no visits are written and the DiaRoteiro keeps its previous
        // id.
        if (dayId == -1)
            return false;
        diaRoteiro.setId(dayId);
        boolean noErros = true;
        VisitDataSource visitDataSource = AppController.getmInstance().getVisitDataSource();

        for(Hora hora: diaRoteiro.getHoras()) {
                for(LocalInfo localInfo : hora.getLocaisPossiveis()) {
                    Local local = localInfo.getLocal();
                    // espaco ainda sem id local: procura pelo nid ou cria-o
                    if (local.getId() == null) {
                        local = AppController.getmInstance().getSpaceDataSource().getSpaceNid(local.getNid());
                        if (local == null) {
                            local = localInfo.getLocal();
                            // If no row has that nid, the place itself is inserted. The
                            // createSpace result becomes noErros, so a failed insert stops both
                            // loops.
                            noErros = AppController.getmInstance().getSpaceDataSource().createSpace(local, false);

                        }
                    }
                    if (noErros) {
                        localInfo.setLocal(local);
                        noErros = visitDataSource.createVisit(localInfo, dayId, planId, hora.getId());
                        if (!noErros)
                            break;
                    }else {
                        break;
                    }
            }
            // The inner break only leaves the places loop; this check ends the hours loop too.
            // False is returned at the first failure, and rows already inserted are kept.
            if (!noErros)
                break;
        }




        return noErros;
    }

    private DiaRoteiro cursorToDay(Cursor cursor) {
        GregorianCalendar dateDay = new GregorianCalendar();
        DiaRoteiro dayNew = null;
        try {
            // If the date does not parse, the stack trace is printed and null is returned.
            // getAllDaysForPlan adds that null to its list unchanged.
            dateDay.setTime(formatoData.parse(cursor.getString(1)));
            int id = cursor.getInt(0);
            dayNew = new DiaRoteiro(id,
                    dateDay, cursor.getInt(2), AppController.getmInstance().getVisitDataSource().getAllVisitForDay(id));
        } catch (ParseException e) {
            e.printStackTrace();
        }



        return dayNew;
    }

    public ArrayList<DiaRoteiro> getAllDaysForPlan(int planId) {
        ArrayList<DiaRoteiro> dias = new ArrayList<DiaRoteiro>();

        Cursor cursor = database.query("day",
                allColumns,
                "planId = ?",
                new String[] { ""+planId },
                null, null, "_id ASC");


        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            DiaRoteiro day = cursorToDay(cursor);
            dias.add(day);
            cursor.moveToNext();
        }
        // certificar que fecha depois do cursor
        cursor.close();

        return dias;
    }

    public boolean deleteDaysForPlan(int planId) {
        VisitDataSource visitDataSource = AppController.getmInstance().getVisitDataSource();
        if(visitDataSource.deleteVisitForPlan(planId)) {

            // Day rows are deleted only after visit deletion reports success. The result is true
            // only when at least one day row was removed, so a plan with no days gives false.
            return database.delete("day",
                    "planId = ?",
                    new String[]{String.valueOf(planId)}) > 0;
        }else{
            return false;
        }
    }
}
