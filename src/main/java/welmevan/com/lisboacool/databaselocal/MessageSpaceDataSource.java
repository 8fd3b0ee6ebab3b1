package welmevan.com.lisboacool.databaselocal;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import welmevan.com.lisboacool.application.AppController;
import welmevan.com.lisboacool.model.Mensagem;
import welmevan.com.lisboacool.model.MensagemTexto;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.GregorianCalendar;

public class MessageSpaceDataSource {
    private SQLiteDatabase database;

    private String[] allColumns = { "_id", "date",
            "spaceNid",
            "myMessage",
            "read",
            "messageText",
            "cid",
            "user_nid",
            "sender_uid",
            "messageNid",
            "image_url",
            "name"
    };

    private SimpleDateFormat formatoData;

    public MessageSpaceDataSource(MySQLiteHelper dbHelper, SimpleDateFormat formatoData){
        database = dbHelper.getWritableDatabase();
        this.formatoData = formatoData;
    }

    /**
     * The read column is always true for my own messages; other messages take the read argument.
     * SQLite stores the boolean as 1 or 0.
     */
    public boolean createMessage(MensagemTexto mensagemTexto, String spaceNid, boolean read,String messageNid,String imageSpace,String spaceName){
        ContentValues values = new ContentValues();
        values.put("date",formatoData.format(mensagemTexto.getData().getTime()));
        values.put("spaceNid", spaceNid);


        values.put("myMessage",(mensagemTexto.isEu()?1:0));
        values.put("read",(mensagemTexto.isEu()?true:read));
        values.put("messageText",mensagemTexto.getMensagem());
        values.put("cid",mensagemTexto.getCid());
        values.put("user_nid",AppController.getUser_2().getUid());
        values.put("sender_uid",mensagemTexto.getUidSender());

        values.put("messageNid",messageNid);
        values.put("image_url",imageSpace);
        values.put("name",spaceName);

        int idNovo =(int) database.insert("messages_space", null, values);
        // The row id, or -1 on failure, is kept on the text so later updates can target this row.
        mensagemTexto.setId(idNovo);
        return (idNovo!=-1);
    }

    /**
     * Inserts each not-yet-stored text of every conversation as unread unless it is mine. The
     * transaction commits only when every insert succeeds; the first failure stops both loops and
     * the batch rolls back.
     */
    public boolean createMessages(ArrayList<Mensagem> lista){
        boolean noErros = true;

        database.beginTransaction();

        for(Mensagem mensagem: lista) {
            if (!noErros)
                break;
            for (MensagemTexto mensagemTexto : mensagem.getListaMensagens()) {
                if (noErros) {
                    if (!existeMensagem(mensagemTexto.getCid())) {
                        noErros = createMessage(mensagemTexto, mensagem.getNidPara(), false, mensagem.getNidMensagem(), mensagem.getParaImagemURL(), mensagem.getParaNome());
                    }
                } else {
                     break;
                }
            }
        }
        if (noErros)
            database.setTransactionSuccessful();
        database.endTransaction();

        return noErros;
    }

    /**
     * Lookup by cid in messages_space, used to skip texts already stored.
     */
    public boolean existeMensagem(String cid) {
        Cursor cursor = database.query("messages_space",
                allColumns,
                "cid = ?",
                new String[] { ""+cid },
                null, null, null);
        boolean existe = cursor.moveToFirst();
        cursor.close();
        return existe;
    }

    /**
     * Indexes follow allColumns: 0 _id, 1 date, 3 myMessage, 5 messageText, 6 cid, 8 sender_uid.
     * Returns null when the date does not parse.
     */
    private MensagemTexto cursorToMensagemTexto(Cursor cursor) {
        GregorianCalendar calendar = new GregorianCalendar();
        MensagemTexto mensagemTexto =null;
        try {
            calendar.setTime(formatoData.parse(cursor.getString(1)));
            mensagemTexto = new MensagemTexto(cursor.getInt(0),calendar,
                    cursor.getString(5),
                    cursor.getInt(3) == 1,
                    cursor.getString(6),
                    cursor.getString(8));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return mensagemTexto;
    }

    /**
     * Groups one space's rows into conversations by messageNid. A logged-out user is matched as
     * '-1'. A new messageNid opens a conversation, as in getListaMensagen of MessageDataSource.
     */
    public ArrayList<Mensagem> getListaMensagens(String spaceNid){
        ArrayList<Mensagem> lista= new ArrayList<Mensagem>();
        ArrayList<MensagemTexto> listaMensagems=null;
        Mensagem mensagem=null;

        Cursor cursor = database.query("messages_space",
                allColumns,
                "spaceNid = ? AND user_nid = ?",
                new String[] { spaceNid,!AppController.getUser_2().isLogged()?"-1":AppController.getUser_2().getUid()},
                null, null, "messageNid ASC");


        cursor.moveToFirst();
        String nidTemp="";
        String nidAtual="";

        // as linhas vem ordenadas por messageNid; cada messageNid novo abre uma conversa
        while (!cursor.isAfterLast()) {
            // Index 9 is messageNid, the grouping key.
            nidAtual= cursor.getString(9);

            GregorianCalendar calendar = new GregorianCalendar();
            try {
                calendar.setTime(formatoData.parse(cursor.getString(cursor.getColumnIndex("date"))));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            if (nidAtual.equals(nidTemp)) {
                MensagemTexto mensagemTexto = cursorToMensagemTexto(cursor);

                listaMensagems.add(mensagemTexto);
                // Index 4 is read. The first row of a conversation seeds the unread count with 1
                // or 0.
                if(cursor.getInt(4)==0){
                    mensagem.aumentarNaoLidas();
                }

            } else {
                listaMensagems=new ArrayList<MensagemTexto>();
                MensagemTexto mensagemTexto = cursorToMensagemTexto(cursor);
                listaMensagems.add(mensagemTexto);

                // Index 11 is name and 10 is image_url. No internal image is kept, and the
                // recipient is the queried spaceNid.
                mensagem = new Mensagem(cursor.getString(11),
                        cursor.getString(10),
                        null, spaceNid,(cursor.getInt(4)==0?1:0)
                        ,listaMensagems);
                mensagem.setNidMensagem(nidAtual);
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
     * Marks every row of one conversation as read, for all users.
     */
    public boolean marcarComoLidasMsg(String messageNid) {
        ContentValues values = new ContentValues();
        values.put("read",1);
        return database.update("messages_space",values,"messageNid = ?", new String[]{String.valueOf(messageNid)})>0;
    }

    public boolean updateCidMsg(String cid,int idmsg){
        ContentValues values = new ContentValues();
        values.put("cid",cid);
        return database.update("messages_space", values, "_id = ?", new String[]{String.valueOf(idmsg + "")}) > 0;
    }

    public boolean updateMessageNidMsg(String messageNid,int idmsg){
        ContentValues values = new ContentValues();
        values.put("messageNid",messageNid);
        return database.update("messages_space", values, "_id = ?", new String[]{String.valueOf(idmsg + "")}) > 0;
    }


    /**
     * Counts unread rows of one space for the current user, or for '-1' when logged out. Full rows
     * are fetched only to count them.
     */
    public int getTotalMsgNaoLidasEspaco(String spaceNid){
        Cursor cursor = database.query("messages_space",
                allColumns,
                "read = ? AND spaceNid = ? AND user_nid= ?",
                new String[] { "0",spaceNid,!AppController.getUser_2().isLogged()?"-1":AppController.getUser_2().getUid()},
                null, null, null);

        int numero = cursor.getCount();
        cursor.close();
        return numero;
    }

    /**
     * Same count as above, across all spaces.
     */
    public int getTotalMsgNaoLidas(){
        Cursor cursor = database.query("messages_space",
                allColumns,
                "read = ? AND user_nid= ?",
                new String[] { "0",!AppController.getUser_2().isLogged()?"-1":AppController.getUser_2().getUid()},
                null, null, null);

        int numero = cursor.getCount();
        cursor.close();
        return numero;
    }
}
