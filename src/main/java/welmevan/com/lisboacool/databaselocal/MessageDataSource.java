package welmevan.com.lisboacool.databaselocal;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import welmevan.com.lisboacool.application.AppController;
import welmevan.com.lisboacool.model.Mensagem;
import welmevan.com.lisboacool.model.MensagemJSON;
import welmevan.com.lisboacool.model.MensagemTexto;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.GregorianCalendar;

public class MessageDataSource {
    private SQLiteDatabase database;

    private String[] allColumns = { "_id", "date",
            "spaceNid",
            "myMessage",
            "read",
            "messageText",
            "cid",
            "user_nid",
            "sender_uid"

    };

    private SimpleDateFormat formatoData;

    public MessageDataSource(MySQLiteHelper dbHelper, SimpleDateFormat formatoData){
        database = dbHelper.getWritableDatabase();
        this.formatoData = formatoData;
    }

    /**
     * Returns the new row id, or -1 on failure; inserirListaMensagens checks for -1.
     */
    public int createMessage(MensagemJSON mensagemJSON){
        ContentValues values = new ContentValues();
        values.put("date",formatoData.format(mensagemJSON.getCreated().getTime()));
        values.put("spaceNid", mensagemJSON.getSpaceNid());

        // A message sent by the current user is stored as mine and already read; every other
        // message starts unread. getNidSender must not be null.
        boolean isMine = mensagemJSON.getNidSender().equals(AppController.getUser_2().getUid());

        values.put("myMessage",isMine?1:0);
        values.put("read",isMine?1:0);
        values.put("messageText",mensagemJSON.getMessage());
        values.put("cid",mensagemJSON.getCid());
        // user_nid holds the current user, not the sender, so the read queries can filter rows per
        // user.
        values.put("user_nid",AppController.getUser_2().getUid());
        values.put("sender_uid",mensagemJSON.getNidSender());

        return (int) database.insert("messages", null, values);
    }

    /**
     * Outgoing text: always stored as mine and read. The new row id, or -1, is set on
     * mensagemTexto.
     */
    public boolean createMessage(MensagemTexto mensagemTexto, String spaceNid){
        ContentValues values = new ContentValues();
        values.put("date",formatoData.format(mensagemTexto.getData().getTime()));
        values.put("spaceNid", spaceNid);


        values.put("myMessage",1);
        values.put("read",1);
        values.put("messageText",mensagemTexto.getMensagem());
        values.put("cid",mensagemTexto.getCid());
        values.put("user_nid",AppController.getUser_2().getUid());
        values.put("sender_uid",mensagemTexto.getUidSender());
        int idNovo =(int) database.insert("messages", null, values);
        mensagemTexto.setId(idNovo);
        return (idNovo!=-1);
    }

    /**
     * Lookup by cid, used to skip messages already stored.
     */
    public boolean existeMensagem(String cid) {
        Cursor cursor = database.query("messages",
                allColumns,
                "cid = ?",
                new String[] { ""+cid },
                null, null, null);
        boolean existe = cursor.moveToFirst();
        cursor.close();
        return existe;
    }

    public boolean inserirListaMensagens(ArrayList<MensagemJSON> lista){
        boolean noErros = true;

        // The whole batch shares one transaction. If any insert fails, it is never marked
        // successful, so endTransaction rolls back every row of the batch. The finally also ends
        // the transaction when an exception is thrown.
        database.beginTransaction();
        try {
            for(MensagemJSON mensagem: lista) {
                if (!noErros)
                    break;
                // A cid already present is skipped and does not count as an error.
                if (!existeMensagem(mensagem.getCid())) {
                    noErros = createMessage(mensagem) != -1;
                }
            }
            if (noErros)
                database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }

        return noErros;
    }

    /**
     * Counts unread rows for the current user plus rows stored with user_nid '-1'; a null uid
     * matches only '-1'. Because of the inner join, rows whose spaceNid has no Space row are not
     * counted.
     */
    public int getTotalMsgNaoLidas(){
        String sql = "SELECT a._id as MID, a.spaceNid,a.*,b.* FROM messages a" +
                " INNER JOIN Space b ON a.spaceNid=b.nid WHERE user_nid in (?,'-1') AND read = 0 ORDER BY spaceNid,date ASC";
        String uid = AppController.getUser_2().getUid();
        Cursor cursor = database.rawQuery(sql,new String[]{uid == null ? "-1" : uid});
        int total = cursor.getCount();
        cursor.close();
        return total;
    }

    /**
     * Builds one Mensagem per space from rows sorted by spaceNid. Example: rows A read, A unread,
     * B unread give A with 2 texts and 1 unread, and B with 1 text and 1 unread.
     */
    public ArrayList<Mensagem> getListaMensagen(){
        ArrayList<Mensagem> lista= new ArrayList<Mensagem>();
        ArrayList<MensagemTexto> listaMensagems=null;
        Mensagem mensagem=null;
        String sql = "SELECT a._id as MID, a.spaceNid,a.*,b.* FROM messages a" +
                " INNER JOIN Space b ON a.spaceNid=b.nid WHERE user_nid in (?,'-1') ORDER BY spaceNid,date ASC";
        String uid = AppController.getUser_2().getUid();
        Cursor cursor = database.rawQuery(sql, new String[]{uid == null ? "-1" : uid});
        cursor.moveToFirst();
        // Starts empty so the first row always opens a new conversation.
        String nidTemp="";
        String nidAtual="";

        // as linhas vem ordenadas por espaco; cada espaco novo abre uma conversa
        while (!cursor.isAfterLast()) {
            nidAtual= cursor.getString(cursor.getColumnIndex("spaceNid"));

            GregorianCalendar calendar = new GregorianCalendar();
            try {
                // If the date does not parse, calendar keeps the current time.
                calendar.setTime(formatoData.parse(cursor.getString(cursor.getColumnIndex("date"))));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            if (nidAtual.equals(nidTemp)) {
                MensagemTexto mensagemTexto = new MensagemTexto(cursor.getInt(cursor.getColumnIndex("MID")),calendar,
                        cursor.getString(cursor.getColumnIndex("messageText")),
                        cursor.getInt(cursor.getColumnIndex("myMessage")) == 1,
                        cursor.getString(cursor.getColumnIndex("cid")),
                        cursor.getString(cursor.getColumnIndex("sender_uid")));
                listaMensagems.add(mensagemTexto);
                if(cursor.getInt(cursor.getColumnIndex("read"))==0){
                    mensagem.aumentarNaoLidas();
                }

            } else {
                listaMensagems=new ArrayList<MensagemTexto>();
                MensagemTexto mensagemTexto = new MensagemTexto(cursor.getInt(cursor.getColumnIndex("MID")),calendar,
                        cursor.getString(cursor.getColumnIndex("messageText")),
                        cursor.getInt(cursor.getColumnIndex("myMessage")) == 1,
                        cursor.getString(cursor.getColumnIndex("cid")),
                        cursor.getString(cursor.getColumnIndex("sender_uid")));

                listaMensagems.add(mensagemTexto);

                mensagem = new Mensagem(cursor.getString(cursor.getColumnIndex("title")),
                        cursor.getString(cursor.getColumnIndex("imageURL")),
                        cursor.getString(cursor.getColumnIndex("imageInternal")),
                        nidAtual,(cursor.getInt(cursor.getColumnIndex("read"))==0?1:0)
                        ,listaMensagems);
                lista.add(mensagem);
                nidTemp = nidAtual;
            }
            cursor.moveToNext();
        }
        // certificar que fecha depois do cursor
        cursor.close();
        return  lista;
    }

    /**
     * Marks every row of the space as read, for all users. Returns false when no row matched.
     */
    public boolean marcarComoLidasMsg(String spaceNid) {
        ContentValues values = new ContentValues();
        values.put("read",1);
        return database.update("messages",values,"spaceNid = ?", new String[]{String.valueOf(spaceNid)})>0;
    }

    /**
     * Replaces the cid of the single row with this local _id.
     */
    public boolean updateCidMsg(String cid,int idmsg){
        ContentValues values = new ContentValues();
        values.put("cid",cid);
        return database.update("messages", values, "_id = ?", new String[]{String.valueOf(idmsg + "")}) > 0;
    }

}
