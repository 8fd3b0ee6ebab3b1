/*
 * Reads and writes travel plans (Roteiro) in the plan table, and passes their days and visits to
 * the day and visit data sources taken from AppController. Dates go in and come out as text
 * through the shared SimpleDateFormat, so writing and parsing must use the same pattern. Each row
 * carries two flags: active marks the current plan, and completed is 0 on creation, 1 after
 * finalizarPlano and -1 after deletePlan. A feedback of -1 marks a deleted plan that has been
 * synced, and no method here removes rows.
 */
package welmevan.com.lisboacool.databaselocal;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import welmevan.com.lisboacool.application.AppController;
import welmevan.com.lisboacool.model.AuxAlarmes;
import welmevan.com.lisboacool.model.DiaRoteiro;
import welmevan.com.lisboacool.model.Roteiro;
import welmevan.com.lisboacool.utils.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.GregorianCalendar;

public class PlanDataSource {

    // Database fields
    private SQLiteDatabase database;

    private SimpleDateFormat formatoData;

    /**
     * Cursor readers use positions in this array (0 id, 1 active, 2 arrivalDate, 3 category, 5
     * departureDate, 6 nid, 8 creationDate), so reordering it breaks cursorToRoteiro and the date
     * getters.
     */
    private String[] allColumns = {MySQLiteHelper.COLUMN_PLAN_ID,MySQLiteHelper.COLUMN_PLAN_ACTIVE,MySQLiteHelper.COLUMN_PLAN_ARRIVAL_DATE,
            MySQLiteHelper.COLUMN_PLAN_CATEGORY,MySQLiteHelper.COLUMN_PLAN_COMPLETED,MySQLiteHelper.COLUMN_PLAN_DEPARTURE_DATE,
            MySQLiteHelper.COLUMN_PLAN_NID,MySQLiteHelper.COLUMN_PLAN_NUMBER_OF_DAYS,MySQLiteHelper.COLUMN_PLAN_CREATION_DATE,
    MySQLiteHelper.COLUMN_FEEDBACK};

    /**
     * Opening the writable database here can trigger the helper's onCreate or onUpgrade on first
     * use.
     */
    public PlanDataSource(MySQLiteHelper helper,SimpleDateFormat formatoData) {
        database = helper.getWritableDatabase();
        this.formatoData=formatoData;
    }

    /**
     * Inserts the plan as inactive and not completed, then its days, in one transaction. Returns
     * the same Roteiro with its new id, or null if any day insert reports false. In that case the
     * transaction ends without success and the plan insert is rolled back, but the id already set
     * on the object stays.
     */
    public Roteiro createPlan(Roteiro roteiro){

        database.beginTransaction();

        ContentValues values = new ContentValues();
        values.put(MySQLiteHelper.COLUMN_PLAN_ACTIVE, 0);
        values.put(MySQLiteHelper.COLUMN_PLAN_ARRIVAL_DATE, formatoData.format(roteiro.getDataInicio().getTime()));
        values.put(MySQLiteHelper.COLUMN_PLAN_CATEGORY, roteiro.getCategoria());
        values.put(MySQLiteHelper.COLUMN_PLAN_COMPLETED, 0);
        values.put(MySQLiteHelper.COLUMN_PLAN_DEPARTURE_DATE, formatoData.format(roteiro.getDataFim().getTime()));
        values.put(MySQLiteHelper.COLUMN_PLAN_NID, roteiro.getNid());
        // The stored day count comes from Utils.daysBetween on the start and end calendars, not
        // from the size of the day list.
        values.put(MySQLiteHelper.COLUMN_PLAN_NUMBER_OF_DAYS, Utils.daysBetween(roteiro.getDataInicio(),roteiro.getDataFim()));
        values.put(MySQLiteHelper.COLUMN_PLAN_CREATION_DATE, formatoData.format(roteiro.getDataCriacao().getTime()));



        // insert returns the new row id, or -1 on error; the cast to int keeps -1 as -1.
        int id= (int)database.insert(MySQLiteHelper.TABLE_PLAN, null,
                values);

        roteiro.setId(new Integer(id));

        boolean insercaoCorrecta=true;

        for(DiaRoteiro dia : roteiro.getDias()){

               // Each day is linked to the new plan id, and the loop stops at the first failure,
               // so later days are not attempted.
               insercaoCorrecta=AppController.getmInstance().getDayDataSource().createDay(dia,id);
               if(!insercaoCorrecta){
                   break;
               }

        }

        if(insercaoCorrecta){
            database.setTransactionSuccessful();
        }

        // Must run on both paths; when setTransactionSuccessful was not called, it rolls back
        // everything done since beginTransaction.
        database.endTransaction();


        if(!insercaoCorrecta){
            return null;
        }

        return roteiro;
    }

    /**
     * Builds a Roteiro from the current row, loads its days through the day data source by plan
     * id, and turns active 1 into true. If any of the three dates fails to parse, the exception is
     * printed and null is returned; the list methods add that null as it is.
     */
    private Roteiro cursorToRoteiro(Cursor cursor) {

        GregorianCalendar dataInicio = new GregorianCalendar();
        GregorianCalendar dataFim = new GregorianCalendar();
        GregorianCalendar dataCriacao = new GregorianCalendar();
        Roteiro roteiro = null;


        try {
            dataInicio.setTime(formatoData.parse(cursor.getString(2)));

            dataFim.setTime(formatoData.parse(cursor.getString(5)));

            dataCriacao.setTime(formatoData.parse(cursor.getString(8)));
            int id=cursor.getInt(0);

            roteiro=new Roteiro(Integer.valueOf(id), cursor.getString(6), cursor.getInt(3),dataInicio,dataFim,AppController.getmInstance().getDayDataSource().getAllDaysForPlan(id),(cursor.getInt(1)==1),dataCriacao);


        } catch (ParseException e) {
            e.printStackTrace();
        }

        return roteiro;
    }

    /**
     * Plans with completed 0, ordered by datetime() of the arrival text. On an empty result
     * moveToFirst fails and isAfterLast is already true, so the list comes back empty.
     */
    public ArrayList<Roteiro> getAllRoteirosADecorrer() {
        ArrayList<Roteiro> roteiros = new ArrayList<Roteiro>();

        Cursor cursor = database.query(MySQLiteHelper.TABLE_PLAN,
                allColumns, MySQLiteHelper.COLUMN_PLAN_COMPLETED + " = ?", new String[] { "0" }, null, null,
                "datetime("+MySQLiteHelper.COLUMN_PLAN_ARRIVAL_DATE+") ASC");

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Roteiro plan = cursorToRoteiro(cursor);
            roteiros.add(plan);
            cursor.moveToNext();
        }
        // Make sure to close the cursor
        cursor.close();
        return roteiros;
    }


    public ArrayList<Roteiro> getAllRoteirosTerminados() {
        ArrayList<Roteiro> roteiros = new ArrayList<Roteiro>();

        // Unlike the other list queries, this orders by the raw arrival text, so the order follows
        // string comparison of the formatted dates.
        Cursor cursor = database.query(MySQLiteHelper.TABLE_PLAN,
                allColumns, MySQLiteHelper.COLUMN_PLAN_COMPLETED + " = ?", new String[] { "1" }, null, null,
                MySQLiteHelper.COLUMN_PLAN_ARRIVAL_DATE+" ASC");

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Roteiro plan = cursorToRoteiro(cursor);
            roteiros.add(plan);
            cursor.moveToNext();
        }
        // Make sure to close the cursor
        cursor.close();
        return roteiros;
    }


    /**
     * Returns every row, including deleted ones with completed -1.
     */
    public ArrayList<Roteiro> getAllRoteiros() {
        ArrayList<Roteiro> roteiros = new ArrayList<Roteiro>();

        Cursor cursor = database.query(MySQLiteHelper.TABLE_PLAN,
                allColumns, null, null, null, null,
                "datetime("+MySQLiteHelper.COLUMN_PLAN_ARRIVAL_DATE+") ASC");

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Roteiro plan = cursorToRoteiro(cursor);
            roteiros.add(plan);
            cursor.moveToNext();
        }
        // Make sure to close the cursor
        cursor.close();
        return roteiros;
    }


    /**
     * First sets active to 0 on every row, then 1 on the given id. The result reflects only the
     * second update, so an unknown id leaves every plan inactive and returns false.
     */
    public boolean activaPlano(int id){

        ContentValues values = new ContentValues();
        values.put(MySQLiteHelper.COLUMN_PLAN_ACTIVE, 0);

        database.update(MySQLiteHelper.TABLE_PLAN, values,
                null, null);

        values = new ContentValues();
        values.put(MySQLiteHelper.COLUMN_PLAN_ACTIVE, 1);

       return  database.update(MySQLiteHelper.TABLE_PLAN, values,
                MySQLiteHelper.COLUMN_PLAN_ID + " = ?", new String[]{String.valueOf(id)})>0;

    }


    /**
     * Sets completed to 1 and stores feedback as 1 or 0; active is left unchanged.
     */
    public boolean finalizarPlano(int id,boolean feeback){

        ContentValues values = new ContentValues();
        values.put(MySQLiteHelper.COLUMN_PLAN_COMPLETED, 1);
        values.put(MySQLiteHelper.COLUMN_FEEDBACK, (feeback?1:0));


        return  database.update(MySQLiteHelper.TABLE_PLAN, values,
                MySQLiteHelper.COLUMN_PLAN_ID + " = ?", new String[]{String.valueOf(id)})>0;




    }
    /**
     * Soft delete: completed becomes -1 and active and feedback 0, so
     * getAllRoteirosApagadosParaSync returns the row until updatePlanoApagadoESync sets feedback
     * to -1.
     */
    public boolean deletePlan(int id){

        ContentValues values = new ContentValues();
        values.put(MySQLiteHelper.COLUMN_PLAN_COMPLETED, -1);
        values.put(MySQLiteHelper.COLUMN_FEEDBACK, 0);
        values.put(MySQLiteHelper.COLUMN_PLAN_ACTIVE, 0);


        return  database.update(MySQLiteHelper.TABLE_PLAN, values,
                MySQLiteHelper.COLUMN_PLAN_ID + " = ?", new String[]{String.valueOf(id)})>0;




    }


    /**
     * For each active plan, in arrival order, appends the alarms the visit data source returns for
     * that plan id; with no active plan the list is empty.
     */
    public ArrayList<AuxAlarmes> getAlarmesReset(){


        ArrayList<AuxAlarmes> auxAlarmes = new ArrayList<AuxAlarmes>();



        Cursor cursor = database.query(MySQLiteHelper.TABLE_PLAN, allColumns,
                MySQLiteHelper.COLUMN_PLAN_ACTIVE + " = ?", new String[]{"1"}, null, null,
                "datetime(" + MySQLiteHelper.COLUMN_PLAN_ARRIVAL_DATE + ") ASC");

        cursor.moveToFirst();

        VisitDataSource visitdb = AppController.getmInstance().getVisitDataSource();
        while (!cursor.isAfterLast()) {

            auxAlarmes.addAll(visitdb.getAlarmesReset(cursor.getInt(0)));

            cursor.moveToNext();
        }
        // Make sure to close the cursor
        cursor.close();
        return auxAlarmes;



    }

    /**
     * Builds one AuxAlarmes per active plan from its arrival date, a null second value and the
     * plan id; a row whose date fails to parse is skipped.
     */
    public ArrayList<AuxAlarmes> getAlarmesResetPlanInit(){


        ArrayList<AuxAlarmes> auxAlarmes = new ArrayList<AuxAlarmes>();



        Cursor cursor = database.query(MySQLiteHelper.TABLE_PLAN, allColumns,
                MySQLiteHelper.COLUMN_PLAN_ACTIVE + " = ?", new String[]{"1"}, null, null,
                "datetime(" + MySQLiteHelper.COLUMN_PLAN_ARRIVAL_DATE + ") ASC");

        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {

            GregorianCalendar calendarInicial = new GregorianCalendar();

            try {

                calendarInicial.setTime(formatoData.parse(cursor.getString(2)));

                auxAlarmes.add(new AuxAlarmes(calendarInicial,null,cursor.getInt(0)));


            } catch (ParseException e) {
                e.printStackTrace();
            }



            cursor.moveToNext();
        }
        // Make sure to close the cursor
        cursor.close();
        return auxAlarmes;



    }


    /**
     * Returns the arrival date of the last active row read, or null when none is active. Because
     * the calendar is created before parsing, a parse failure returns the current time rather than
     * null.
     */
    public GregorianCalendar getDataInicioPlanoActivo(){


        Cursor cursor = database.query(MySQLiteHelper.TABLE_PLAN, allColumns,
                MySQLiteHelper.COLUMN_PLAN_ACTIVE + " = ?", new String[]{"1"}, null, null,null);

        cursor.moveToFirst();

        GregorianCalendar inicio=null;
        while (!cursor.isAfterLast()) {

            try {
                inicio = new GregorianCalendar();
                inicio.setTime(formatoData.parse(cursor.getString(2)));


            } catch (ParseException e) {
                e.printStackTrace();
            }
            cursor.moveToNext();
        }
        // Make sure to close the cursor
        cursor.close();

        return inicio;

    }

    /**
     * Same as getDataInicioPlanoActivo, but reads the departure date at position 5.
     */
    public GregorianCalendar getDataFimPlanoActivo(){


        Cursor cursor = database.query(MySQLiteHelper.TABLE_PLAN, allColumns,
                MySQLiteHelper.COLUMN_PLAN_ACTIVE + " = ?", new String[]{"1"}, null, null,
                null);

        cursor.moveToFirst();

        GregorianCalendar fim=null;
        while (!cursor.isAfterLast()) {

            try {
                fim = new GregorianCalendar();
                fim.setTime(formatoData.parse(cursor.getString(5)));


            } catch (ParseException e) {
                e.printStackTrace();
            }
            cursor.moveToNext();
        }
        // Make sure to close the cursor
        cursor.close();

        return fim;

    }


    /**
     * Returns -1 when no row is active; with several active rows, it returns the id of the last
     * one the cursor reads.
     */
    public int getIdPlanoActivo(){


        Cursor cursor = database.query(MySQLiteHelper.TABLE_PLAN, allColumns,
                MySQLiteHelper.COLUMN_PLAN_ACTIVE + " = ?", new String[]{"1"}, null, null,
                null);

        cursor.moveToFirst();

        int id=-1;
        while (!cursor.isAfterLast()) {

            id=cursor.getInt(0);
            cursor.moveToNext();
        }
        // Make sure to close the cursor
        cursor.close();

        return id;

    }


    /**
     * Returns false when no row has the given id.
     */
    public boolean updatePlanoNid(int id,String nodeId){

        ContentValues values = new ContentValues();
        values.put(MySQLiteHelper.COLUMN_PLAN_NID, nodeId);


        return  database.update(MySQLiteHelper.TABLE_PLAN, values,
                MySQLiteHelper.COLUMN_PLAN_ID + " = ?", new String[]{String.valueOf(id)})>0;

    }


    /**
     * Selects deleted rows (completed -1) whose feedback is not yet -1. A row with NULL feedback
     * is not selected, because <> against NULL is never true in SQL; deletePlan writes 0, so the
     * rows it deletes do qualify.
     */
    public ArrayList<Roteiro> getAllRoteirosApagadosParaSync() {
        ArrayList<Roteiro> roteiros = new ArrayList<Roteiro>();

        Cursor cursor = database.query(MySQLiteHelper.TABLE_PLAN,
                allColumns, MySQLiteHelper.COLUMN_PLAN_COMPLETED + " = ? AND "+MySQLiteHelper.COLUMN_FEEDBACK + "<> ?", new String[] { "-1", "-1" }, null, null,
                "datetime("+MySQLiteHelper.COLUMN_PLAN_ARRIVAL_DATE+") ASC");

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Roteiro plan = cursorToRoteiro(cursor);
            roteiros.add(plan);
            cursor.moveToNext();
        }
        // Make sure to close the cursor
        cursor.close();
        return roteiros;
    }


    /**
     * Setting feedback to -1 drops the row from getAllRoteirosApagadosParaSync while leaving
     * completed at -1.
     */
    public boolean updatePlanoApagadoESync(int id){

        ContentValues values = new ContentValues();
        values.put(MySQLiteHelper.COLUMN_FEEDBACK, -1);


        return  database.update(MySQLiteHelper.TABLE_PLAN, values,
                MySQLiteHelper.COLUMN_PLAN_ID + " = ?", new String[]{String.valueOf(id)})>0;

    }


}
