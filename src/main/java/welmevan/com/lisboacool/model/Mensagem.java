/*
 * Groups the text messages of one conversation with the other party's name, image references and
 * an unread count. adicionarMsg appends to the list in insertion order, and the list is reordered
 * by date only when getListaMensagens is called. The unread counter is tracked separately and is
 * never derived from the list.
 */
package welmevan.com.lisboacool.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class Mensagem implements Serializable {
    /**
     * The constructor does not set this, so it stays null until setNidMensagem is called.
     */
    private String nidMensagem;
    private String paraNome;
    private String paraImagemURL;
    private String paraImagemLocal;
    private String nidPara;
    private ArrayList<MensagemTexto> listaMensagens;
    private int totalNaoLidas;

    public Mensagem(String paraNome, String paraImagemURL, String paraImagemLocal, String nidPara, int totalNaoLidas, ArrayList<MensagemTexto> listaMensagens) {
        this.paraNome = paraNome;
        this.paraImagemURL = paraImagemURL;
        this.paraImagemLocal = paraImagemLocal;
        this.nidPara = nidPara;
        this.totalNaoLidas = totalNaoLidas;
        this.listaMensagens = listaMensagens;
    }

    public String getNidMensagem() {
        return nidMensagem;
    }

    public void setNidMensagem(String nidMensagem) {
        this.nidMensagem = nidMensagem;
    }

    public String getParaNome() {
        return paraNome;
    }

    public void setParaNome(String paraNome) {
        this.paraNome = paraNome;
    }

    public String getParaImagemURL() {
        return paraImagemURL;
    }

    public void setParaImagemURL(String paraImagemURL) {
        this.paraImagemURL = paraImagemURL;
    }

    public String getParaImagemLocal() {
        return paraImagemLocal;
    }

    public void setParaImagemLocal(String paraImagemLocal) {
        this.paraImagemLocal = paraImagemLocal;
    }

    public String getNidPara() {
        return nidPara;
    }

    public void setNidPara(String nidPara) {
        this.nidPara = nidPara;
    }

    /**
     * Sorts the stored list in place by getData in ascending order on every call and returns that
     * same list, so reading it mutates this object. Collections.sort is stable, so messages with
     * equal dates keep their insertion order. A null list, or a null getData result, throws
     * NullPointerException.
     */
    public ArrayList<MensagemTexto> getListaMensagens() {
        Collections.sort(listaMensagens, new Comparator<MensagemTexto>() {
            @Override
            public int compare(MensagemTexto mensagemTexto, MensagemTexto outraMensagem) {
                return mensagemTexto.getData().compareTo(outraMensagem.getData());
            }
        });
        return listaMensagens;
    }

    public void setListaMensagens(ArrayList<MensagemTexto> listaMensagens) {
        this.listaMensagens = listaMensagens;
    }

    public int getTotalNaoLidas() {
        return totalNaoLidas;
    }

    public void setTotalNaoLidas(int totalNaoLidas) {
        this.totalNaoLidas = totalNaoLidas;
    }

    /**
     * Adds one to the counter without touching the message list.
     */
    public void aumentarNaoLidas() {
        this.totalNaoLidas++;
    }

    public void adicionarMsg(MensagemTexto mensagemTexto) {
        this.listaMensagens.add(mensagemTexto);
    }

}
