package welmevan.com.lisboacool.databaselocal;

import android.database.sqlite.SQLiteDatabase;

import java.text.SimpleDateFormat;

public class WeatherDataSource {
    private SQLiteDatabase database;
    private SimpleDateFormat formatoData;

    public WeatherDataSource(MySQLiteHelper dbHelper, SimpleDateFormat formatoData) {
        database = dbHelper.getWritableDatabase();
        this.formatoData = formatoData;
    }
}
