/*
 * Caches one weather icon per calendar day in the SQLite "weather" table, keyed by the day
 * formatted at midnight with the injected date format. guardarIcone replaces any row for that day
 * and stamps it with the current time as the moment of the forecast. getIcone returns the icon
 * only when that stamp falls on today, so an older forecast is ignored. Both methods depend on dia
 * giving the same string for any time within one day.
 */
package welmevan.com.lisboacool.databaselocal;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import welmevan.com.lisboacool.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class WeatherDataSource {
    private SQLiteDatabase database;
    private SimpleDateFormat formatoData;

    public WeatherDataSource(MySQLiteHelper dbHelper, SimpleDateFormat formatoData) {
        // The writable database is opened once here and shared by both methods.
        database = dbHelper.getWritableDatabase();
        this.formatoData = formatoData;
    }

    // o dia, a meia-noite, como a tabela o guarda
    private String dia(GregorianCalendar data) {
        // Drops the time of day, so 14:30 and 08:00 on the same day produce the same key.
        GregorianCalendar dia = new GregorianCalendar(data.get(Calendar.YEAR), data.get(Calendar.MONTH), data.get(Calendar.DAY_OF_MONTH));
        return formatoData.format(dia.getTime());
    }

    public boolean guardarIcone(GregorianCalendar data, String icone) {
        // Deleting first keeps at most one row per day.
        database.delete("weather", "date = ?", new String[]{dia(data)});
        ContentValues values = new ContentValues();
        values.put("date", dia(data));
        // getIcone multiplies this stored value by 1000, so it is read back as seconds.
        values.put("datePredict", Utils.getUnixDate(new GregorianCalendar()));
        values.put("icon", icone);
        // insert returns -1 on failure, so false means the delete ran but no new row exists.
        return database.insert("weather", null, values) != -1;
    }

    // o icone previsto hoje para esse dia; null se nao ha previsao de hoje
    public String getIcone(GregorianCalendar data) {
        Cursor cursor = database.query("weather", new String[]{"datePredict", "icon"}, "date = ?", new String[]{dia(data)},
                null, null, null);
        String icone = null;
        if (cursor.moveToFirst()) {
            GregorianCalendar previsto = new GregorianCalendar();
            previsto.setTimeInMillis(cursor.getLong(0) * 1000L);
            if (Utils.isToday(previsto)) {
                icone = cursor.getString(1);
            }
        }
        cursor.close();
        return icone;
    }
}
