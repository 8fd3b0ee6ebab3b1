/*
 * Defines the schema of the app's local SQLite database and lets Android's SQLiteOpenHelper create
 * or rebuild it. Table and column names are public constants, so the data-source classes build
 * their queries from the same names the create statements use. When the helper first opens a
 * database that has no schema yet, onCreate runs the ten create statements. When the stored
 * version is lower than DATABASE_VERSION, onUpgrade runs; from version 1 it drops every table and
 * recreates them, discarding all stored rows.
 */
package welmevan.com.lisboacool.databaselocal;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.text.SimpleDateFormat;

/**
 * SQLiteOpenHelper opens the file lazily, on the first getReadableDatabase or getWritableDatabase
 * call, and chooses between onCreate and onUpgrade by comparing the file's stored version with the
 * one passed to super.
 */
public class MySQLiteHelper extends SQLiteOpenHelper {

    /**
     * File name inside the app's private databases directory; changing it makes the helper open a
     * new, empty database instead of the existing one.
     */
    private static final String DATABASE_NAME = "coolfriend.db";
    /**
     * Written into the database file as its user version; raising it makes the next open call
     * onUpgrade with the old value, and onUpgrade changes the schema only when that old value is
     * 1.
     */
    private static final int DATABASE_VERSION = 2;

    private Context context;
    private SimpleDateFormat formatoData;

    // Tabelas
    public static final String TABLE_PLAN="plan";
    public static final String TABLE_DAY = "day";
    /**
     * Capitalised unlike the other table names; SQLite table names are case-insensitive, so a
     * query naming "space" still reaches this table.
     */
    public static final String TABLE_SPACE = "Space";
    public static final String TABLE_GALLERY = "gallery";
    /**
     * Unlike gallery, which keeps one URL per space, each row here keeps a path tied to both a
     * space and a plan.
     */
    public static final String TABLE_GALLERY_USER = "gallery_user";
    public static final String TABLE_VISIT = "visit";
    public static final String TABLE_WEATHER = "weather";
    public static final String TABLE_MESSAGES = "messages";
    public static final String TABLE_ADDRESS = "address";
    /**
     * Holds the same columns as messages plus messageNid, image_url and name.
     */
    public static final String TABLE_MESSAGES_SPACE = "messages_space";



    // Tabela Plano
    public static final String COLUMN_PLAN_ID = "_id";
    /**
     * nid is nullable text, so a plan row can be stored before its node id is known;
     * PlanDataSource.updatePlanoNid fills it in later.
     */
    public static final String COLUMN_PLAN_NID = "nid";
    /**
     * Stored as integer 0 or 1; PlanDataSource.activaPlano clears it on every row before setting
     * it to 1 on a single row.
     */
    public static final String COLUMN_PLAN_ACTIVE = "active";
    /**
     * Dates are stored as text produced by the caller's SimpleDateFormat; SQLite's datetime(),
     * used for ordering in PlanDataSource, only yields a value for formats SQLite recognises.
     */
    public static final String COLUMN_PLAN_ARRIVAL_DATE = "arrivalDate";
    public static final String COLUMN_PLAN_CATEGORY = "category";
    /**
     * Takes three values in PlanDataSource: 0 on insert, 1 from finalizarPlano and -1 from
     * deletePlan.
     */
    public static final String COLUMN_PLAN_COMPLETED = "completed";
    public static final String COLUMN_PLAN_DEPARTURE_DATE = "departureDate";
    public static final String COLUMN_PLAN_NUMBER_OF_DAYS = "numberOfDays";
    public static final String COLUMN_PLAN_CREATION_DATE = "creationDate";
    /**
     * Lacks the PLAN prefix but is a plan column; besides 0 and 1 it holds -1 once
     * updatePlanoApagadoESync has processed a deleted plan.
     */
    public static final String COLUMN_FEEDBACK = "feedback";

    // Tabela Dias
    public static final String COLUMN_DAY_ID = "_id";
    public static final String COLUMN_DAY_DATE = "date";
    public static final String COLUMN_DAY_NUMBER = "dayNumber";
    /**
     * No foreign key constraint is declared, so SQLite does not check that this id exists in the
     * plan table, and it does not remove day rows when their plan goes.
     */
    public static final String COLUMN_DAY_PLAN_ID="planId";


    // Tabela Espaços
    public static final String COLUMN_SPACE_ID = "_id";
    public static final String COLUMN_SPACE_BODY = "body";
    public static final String COLUMN_SPACE_IMAGE_URL = "imageURL";
    /**
     * Integer here, while the nid columns of plan and message rows are text.
     */
    public static final String COLUMN_SPACE_NID = "nid";
    public static final String COLUMN_SPACE_TITLE = "title";
    public static final String COLUMN_SPACE_IMAGE_INTERNAL = "imageInternal";
    /**
     * The flag columns of this table (favorite, horaLivre, chat, emailAvailable,
     * telefone_Available, my_space) are integers declared not null with no default, so every
     * insert must supply all of them or it fails.
     */
    public static final String COLUMN_SPACE_FAVORITE = "favorite";
    public static final String COLUMN_SPACE_LIVRE = "horaLivre";
    public static final String COLUMN_SPACE_TYPE_KITCHEN = "typeKitchen";
    public static final String COLUMN_SPACE_CHAT = "chat";
    public static final String COLUMN_SPACE_EMAIL = "email";
    public static final String COLUMN_SPACE_TELEFONE_AVAILABLE = "telefone_Available";
    public static final String COLUMN_SPACE_EMAIL_AVAILABLE= "emailAvailable";
    public static final String COLUMN_SPACE_MY_SPACE = "my_space";
    public static final String COLUMN_SPACE_IMAGE_FAV_URL = "imageFavURL";
    public static final String COLUMN_SPACE_IMAGE_FAV_INTERNAL = "imageFavInternal";
    public static final String COLUMN_SPACE_URL_SHARE = "urlShare";
    

    // Tabela Galeria Backend
    public static final String COLUMN_GALLERY_ID = "_id";
    public static final String COLUMN_GALLERY_URL = "url";
    public static final String COLUMN_GALLERY_SPACE_ID="spaceId";

    // Tabela Galeria Local User
    public static final String COLUMN_GALLERY_USER_ID = "_id";
    public static final String COLUMN_GALLERY_USER_PATH = "path";
    public static final String COLUMN_GALLERY_USER_SPACE_ID="spaceId";
    /**
     * Declared not null, so a user image row must name a plan as well as a space.
     */
    public static final String COLUMN_GALLERY_USER_PLAN_ID="planId";

    // Tabela infor. Space
    public static final String COLUMN_ADDRESS_ID = "_id";
    public static final String COLUMN_ADDRESS_ADDRESS = "address";
    public static final String COLUMN_ADDRESS_AREA = "area";
    /**
     * In the create statement telefone comes before spaceId, the reverse of these constants; this
     * matters to any code that reads address columns by index without a projection.
     */
    public static final String COLUMN_ADDRESS_LONGITUDE = "longitude";
    public static final String COLUMN_ADDRESS_LATITUDE = "latitude";
    public static final String COLUMN_ADDRESS_SPACE_ID="spaceId";
    public static final String COLUMN_ADDRESS_TELEFONE="telefone";


    // Tabela Visita
    public static final String COLUMN_VISIT_ID = "_id";
    public static final String COLUMN_VISIT_HOUR = "hour";
    public static final String COLUMN_VISIT_DAY_ID="dayId";
    public static final String COLUMN_VISIT_SPACE_ID="spaceId";
    public static final String COLUMN_VISIT_PLAN_ID="planId";
    /**
     * Spelled feedBack, but SQLite column names are case-insensitive; it is still a separate
     * column from the plan table's feedback because the two tables are distinct.
     */
    public static final String COLUMN_VISIT_FEEDBACK="feedBack";
    public static final String COLUMN_VISIT_SELECTED="selected";
    public static final String COLUMN_VISIT_GROUP_HOUR="groupHour";
    /**
     * Same column names as in the address table; in both tables they are real and not null.
     */
    public static final String COLUMN_VISIT_LAT = "latitude";
    public static final String COLUMN_VISIT_LON = "longitude";
    public static final String COLUMN_VISIT_CATEGORIA = "categoria";
    public static final String COLUMN_VISIT_PRICE = "price";
    public static final String COLUMN_VISIT_TIME = "time";
    public static final String COLUMN_VISIT_SHOW_WARNING_RESERVATION = "showWarningReservation";
    public static final String COLUMN_VISIT_IMAGE_ACTION_URL = "imageActionURL";
    public static final String COLUMN_VISIT_IMAGE_ACTION_INTERNAL = "imageActionInternal";

    // Tabela Weather
    public static final String COLUMN_WEATHER_ID = "_id";
    public static final String COLUMN_WEATHER_DATE = "date";
    /**
     * Declared integer, while the date column beside it is text.
     */
    public static final String COLUMN_WEATHER_DATE_PREDICT="datePredict";
    public static final String COLUMN_WEATHER_ICON="icon";


    // Tabela Mensagens
    public static final String COLUMN_MESSAGES_ID = "_id";
    public static final String COLUMN_MESSAGES_DATE= "date";
    public static final String COLUMN_MESSAGES_SPACE_NID = "spaceNid";
    public static final String COLUMN_MESSAGES_UID_SENDER = "sender_uid";
    public static final String COLUMN_MESSAGES_MY="myMessage";
    public static final String COLUMN_MESSAGES_READ = "read";
    public static final String COLUMN_MESSAGES_TEXT= "messageText";
    public static final String COLUMN_MESSAGES_CID = "cid";
    public static final String COLUMN_MESSAGES_USER_UID = "user_nid";

    // Tabela Mensagens Espaço
    public static final String COLUMN_MESSAGES_SPACE_ID = "_id";
    public static final String COLUMN_MESSAGES_SPACE_DATE= "date";
    public static final String COLUMN_MESSAGES_SPACE_SPACE_NID= "spaceNid";
    public static final String COLUMN_MESSAGES_SPACE_UID_SENDER = "sender_uid";
    public static final String COLUMN_MESSAGES_SPACE_MY="myMessage";
    public static final String COLUMN_MESSAGES_SPACE_READ = "read";
    public static final String COLUMN_MESSAGES_SPACE_TEXT= "messageText";
    public static final String COLUMN_MESSAGES_SPACE_CID= "cid";
    public static final String COLUMN_MESSAGES_SPACE_USER_UID= "user_nid";
    public static final String COLUMN_MESSAGES_SPACE_MESSAGE_NID= "messageNid";
    public static final String COLUMN_MESSAGES_SPACE_IMAGE_URL= "image_url";
    public static final String COLUMN_MESSAGES_SPACE_NAME= "name";



    // Database creation sql statement
    private static final String DATABASE_CREATE_PLAN = "create table "
            + TABLE_PLAN
            + "("
            + COLUMN_PLAN_ID + " integer primary key autoincrement, "
            + COLUMN_PLAN_ACTIVE
            + " integer not null, "
            + COLUMN_PLAN_ARRIVAL_DATE
            + " text not null, "
            + COLUMN_PLAN_CATEGORY
            + " integer not null, "
            + COLUMN_PLAN_COMPLETED
            + " integer not null, "
            + COLUMN_PLAN_DEPARTURE_DATE
            + " text not null, "
            + COLUMN_PLAN_NID
            + " text, "
            + COLUMN_PLAN_NUMBER_OF_DAYS
            + " integer not null, "
            + COLUMN_PLAN_CREATION_DATE
            + " text not null, "
            + COLUMN_FEEDBACK
            + " integer"
            + ");";

    /**
     * Each create statement is a constant string built once when the class loads; none uses IF NOT
     * EXISTS, so running one against an existing table throws.
     */
    private static final String DATABASE_CREATE_DAY = "create table "
            + TABLE_DAY
            + "("
            + COLUMN_DAY_ID + " integer primary key autoincrement, "
            + COLUMN_DAY_DATE
            + " text not null, "
            + COLUMN_DAY_NUMBER
            + " integer not null, "
            + COLUMN_DAY_PLAN_ID
            + " integer not null"
            + ");";

    /**
     * In this statement emailAvailable comes before telefone_Available, the reverse of the
     * constant order above.
     */
    private static final String DATABASE_CREATE_SPACE = "create table "
            + TABLE_SPACE
            + "("
            + COLUMN_SPACE_ID + " integer primary key autoincrement, "
            + COLUMN_SPACE_BODY
            + " text not null, "
            + COLUMN_SPACE_IMAGE_URL
            + " text, "
            + COLUMN_SPACE_NID
            + " integer not null, "
            + COLUMN_SPACE_TITLE
            + " text not null, "
            + COLUMN_SPACE_IMAGE_INTERNAL
            + " text, "
            + COLUMN_SPACE_FAVORITE
            + " integer not null, "
            + COLUMN_SPACE_LIVRE
            + " integer not null, "
            + COLUMN_SPACE_TYPE_KITCHEN
            + " text, "
            + COLUMN_SPACE_CHAT
            + " integer not null, "
            + COLUMN_SPACE_EMAIL
            + " text,"
            + COLUMN_SPACE_EMAIL_AVAILABLE
            + " integer not null, "
            + COLUMN_SPACE_TELEFONE_AVAILABLE
            + " integer not null, "
            + COLUMN_SPACE_MY_SPACE
            + " integer not null, "
            + COLUMN_SPACE_IMAGE_FAV_URL
            + " text, "
            + COLUMN_SPACE_IMAGE_FAV_INTERNAL
            + " text, "
            + COLUMN_SPACE_URL_SHARE
            + " text"
            + ");";

    private static final String DATABASE_CREATE_GALLERY = "create table "
            + TABLE_GALLERY
            + "("
            + COLUMN_GALLERY_ID + " integer primary key autoincrement, "
            + COLUMN_GALLERY_URL
            + " text not null, "
            + COLUMN_GALLERY_SPACE_ID
            + " integer not null"
            + ");";

    private static final String DATABASE_CREATE_GALLERY_USER = "create table "
            + TABLE_GALLERY_USER
            + "("
            + COLUMN_GALLERY_USER_ID + " integer primary key autoincrement, "
            + COLUMN_GALLERY_USER_PATH
            + " text not null, "
            + COLUMN_GALLERY_USER_SPACE_ID
            + " integer not null, "
            + COLUMN_GALLERY_USER_PLAN_ID
            + " integer not null"
            + ");";

    /**
     * The only nullable visit columns are feedBack, price, showWarningReservation and the two
     * image action columns; an insert must give every other column.
     */
    private static final String DATABASE_CREATE_VISIT = "create table "
            + TABLE_VISIT
            + "("
            + COLUMN_VISIT_ID + " integer primary key autoincrement, "
            + COLUMN_VISIT_HOUR
            + " text not null, "
            + COLUMN_VISIT_DAY_ID
            + " integer not null, "
            + COLUMN_VISIT_SPACE_ID
            + " integer not null, "
            + COLUMN_VISIT_PLAN_ID
            + " integer not null, "
            + COLUMN_VISIT_FEEDBACK
            + " integer, "
            + COLUMN_VISIT_SELECTED
            + " integer not null, "
            + COLUMN_VISIT_GROUP_HOUR
            + " text not null, "
            + COLUMN_VISIT_LAT
            + " real not null, "
            + COLUMN_VISIT_LON
            + " real not null, "
            + COLUMN_VISIT_CATEGORIA
            + " text not null, "
            + COLUMN_VISIT_PRICE
            + " real, "
            + COLUMN_VISIT_TIME
            + " integer not null, "
            + COLUMN_VISIT_SHOW_WARNING_RESERVATION
            + " integer, "
            + COLUMN_VISIT_IMAGE_ACTION_URL
            + " text, "
            + COLUMN_VISIT_IMAGE_ACTION_INTERNAL
            + " text"
            + ");";

    private static final String DATABASE_CREATE_WEATHER = "create table "
            + TABLE_WEATHER
            + "("
            + COLUMN_WEATHER_ID + " integer primary key autoincrement, "
            + COLUMN_WEATHER_DATE
            + " text not null, "
            + COLUMN_WEATHER_DATE_PREDICT
            + " integer not null, "
            + COLUMN_WEATHER_ICON
            + " text not null"
            + ");";

    /**
     * user_nid and sender_uid are the only nullable columns here; date, spaceNid, myMessage, read,
     * messageText and cid must always be set.
     */
    private static final String DATABASE_CREATE_MESSAGES = "create table "
            + TABLE_MESSAGES
            + "("
            + COLUMN_MESSAGES_ID + " integer primary key autoincrement, "
            + COLUMN_MESSAGES_DATE
            + " text not null, "
            + COLUMN_MESSAGES_SPACE_NID
            + " text not null, "
            + COLUMN_MESSAGES_MY
            + " integer not null, "
            + COLUMN_MESSAGES_READ
            + " integer not null, "
            + COLUMN_MESSAGES_TEXT
            + " text not null, "
            + COLUMN_MESSAGES_CID
            + " text not null, "
            + COLUMN_MESSAGES_USER_UID
            + " text,"
            + COLUMN_MESSAGES_UID_SENDER
            + " text"
            + ");";

    private static final String DATABASE_CREATE_ADDRESS = "create table "
            + TABLE_ADDRESS
            + "("
            + COLUMN_ADDRESS_ID + " integer primary key autoincrement, "
            + COLUMN_ADDRESS_ADDRESS
            + " text not null, "
            + COLUMN_ADDRESS_AREA
            + " text not null, "
            + COLUMN_ADDRESS_LONGITUDE
            + " real not null, "
            + COLUMN_ADDRESS_LATITUDE
            + " real not null, "
            + COLUMN_ADDRESS_TELEFONE
            + " text, "
            + COLUMN_ADDRESS_SPACE_ID
            + " integer not null"
            + ");";

    /**
     * Adds messageNid, image_url and name to the messages columns, all not null, so a space
     * message cannot be stored without an image URL and a name.
     */
    private static final String DATABASE_CREATE_MESSAGES_SPACE = "create table "
            + TABLE_MESSAGES_SPACE
            + "("
            + COLUMN_MESSAGES_SPACE_ID + " integer primary key autoincrement, "
            + COLUMN_MESSAGES_SPACE_DATE
            + " text not null, "
            + COLUMN_MESSAGES_SPACE_SPACE_NID
            + " text not null, "
            + COLUMN_MESSAGES_SPACE_MY
            + " integer not null, "
            + COLUMN_MESSAGES_SPACE_READ
            + " integer not null, "
            + COLUMN_MESSAGES_SPACE_TEXT
            + " text not null, "
            + COLUMN_MESSAGES_SPACE_CID
            + " text not null, "
            + COLUMN_MESSAGES_SPACE_USER_UID
            + " text,"
            + COLUMN_MESSAGES_SPACE_UID_SENDER
            + " text, "
            + COLUMN_MESSAGES_SPACE_MESSAGE_NID
            + " text not null, "
            + COLUMN_MESSAGES_SPACE_IMAGE_URL
            + " text not null, "
            + COLUMN_MESSAGES_SPACE_NAME
            + " text not null"
            + ");";


    /**
     * Passes a null CursorFactory, so queries get SQLite's default cursors; nothing opens the
     * database file until a data source asks for it.
     */
    public MySQLiteHelper(Context context, SimpleDateFormat formatoData) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context=context;
        this.formatoData=formatoData;
    }

    /**
     * SQLiteOpenHelper calls this only when the file's user version is 0, inside a transaction it
     * opens itself, so a failing statement leaves no partly built schema.
     */
    @Override
    public void onCreate(SQLiteDatabase database) {
        Log.d("CREATE DB", DATABASE_VERSION + "");
        // The order of these statements does not matter, because no table references another
        // through a constraint.
        database.execSQL(DATABASE_CREATE_PLAN);
        database.execSQL(DATABASE_CREATE_DAY);
        database.execSQL(DATABASE_CREATE_SPACE);
        database.execSQL(DATABASE_CREATE_GALLERY);
        database.execSQL(DATABASE_CREATE_GALLERY_USER);
        database.execSQL(DATABASE_CREATE_VISIT);
        database.execSQL(DATABASE_CREATE_WEATHER);
        database.execSQL(DATABASE_CREATE_MESSAGES);
        database.execSQL(DATABASE_CREATE_ADDRESS);
        database.execSQL(DATABASE_CREATE_MESSAGES_SPACE);

    }

    /**
     * Runs when the stored version is below DATABASE_VERSION, inside the helper's own transaction.
     * Only an old version of 1 is handled. An upgrade from 2 to a later version matches no branch
     * and leaves every table as it is.
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion,
                          int newVersion) {

        Log.d("UPDATE DB",oldVersion+" -> "+newVersion);


        if(oldVersion==1) {
            // IF EXISTS keeps a drop from failing when a version 1 file lacks a table that the
            // current schema defines.
            database.execSQL("DROP TABLE IF EXISTS " + TABLE_PLAN);
            database.execSQL("DROP TABLE IF EXISTS " + TABLE_DAY);
            database.execSQL("DROP TABLE IF EXISTS " + TABLE_SPACE);
            database.execSQL("DROP TABLE IF EXISTS " + TABLE_GALLERY);
            database.execSQL("DROP TABLE IF EXISTS " + TABLE_GALLERY_USER);
            database.execSQL("DROP TABLE IF EXISTS " + TABLE_VISIT);
            database.execSQL("DROP TABLE IF EXISTS " + TABLE_WEATHER);
            database.execSQL("DROP TABLE IF EXISTS " + TABLE_MESSAGES);
            database.execSQL("DROP TABLE IF EXISTS " + TABLE_ADDRESS);
            database.execSQL("DROP TABLE IF EXISTS " + TABLE_MESSAGES_SPACE);

            // Reuses onCreate, so the rebuilt schema matches the current create statements
            // exactly.
            onCreate(database);

            Log.d("NEW DB",oldVersion+" -> "+newVersion);

        }


    }
}
