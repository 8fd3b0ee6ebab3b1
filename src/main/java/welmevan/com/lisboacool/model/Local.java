/*
 * Describes a local: its identity (the nid string and an optional Integer id), texts, images,
 * gallery, contact flags, share URL and a list of MoradaInfo addresses. Most members are plain
 * getters and setters. The logic sits in the address helpers, which walk moradas to join all
 * addresses or all phones into one string, or to find one entry by coordinate prefix or by exact
 * address text.
 */
package welmevan.com.lisboacool.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

public class Local implements Serializable {

    private String nid;
    private String nome;
    private String descricao;
    private String imagemUrl;
    private String imagemInterna;
    /**
     * Integer so it can be null. The shorter constructor never sets it, so it stays null until
     * setId.
     */
    private Integer id;
    private ArrayList<String> galeria;
    private boolean favorito;
    private boolean horaLivre;
    private String tipoCozinha;
    private boolean chatDisponivel;
    private String email;
    private boolean emailDisponivel;
    private boolean telefoneDisponivel;
    /**
     * Every address and phone helper below iterates this list without a null check, so a null list
     * makes each of them throw.
     */
    private ArrayList<MoradaInfo> moradas;
    private String imagemFavURL;
    private String imagemFavInterna;
    private String urlPartilha;


    /**
     * Leaves id null and favorito false. Every other field, the lists included, is stored as
     * passed, without copying.
     */
    public Local(String nid, String nome, String descricao, String imagemUrl, String imagemInterna,  ArrayList<String> galeria,
                 boolean horaLivre, String tipoCozinha, boolean chatDisponivel, String email, boolean emailDisponivel, boolean telefoneDisponivel, ArrayList<MoradaInfo> moradas,
                 String imagemFavURL, String imagemFavInterna, String urlPartilha) {
        this.nid = nid;
        this.nome = nome;
        this.descricao = descricao;
        this.imagemUrl = imagemUrl;
        this.imagemInterna = imagemInterna;
        this.galeria = galeria;
        this.horaLivre = horaLivre;
        this.tipoCozinha = tipoCozinha;
        this.chatDisponivel = chatDisponivel;
        this.email = email;
        this.emailDisponivel = emailDisponivel;
        this.telefoneDisponivel = telefoneDisponivel;
        this.moradas = moradas;
        this.imagemFavURL = imagemFavURL;
        this.imagemFavInterna = imagemFavInterna;
        this.urlPartilha = urlPartilha;
    }

    /**
     * Sets every field, including the nullable id and favorito. id sits between imagemInterna and
     * galeria, so the parameter order differs from the shorter constructor.
     */
    public Local(String nid, String nome, String descricao, String imagemUrl, String imagemInterna, Integer id, ArrayList<String> galeria,
                 boolean favorito, boolean horaLivre, String tipoCozinha, boolean chatDisponivel, String email, boolean emailDisponivel, boolean telefoneDisponivel,
                 ArrayList<MoradaInfo> moradas, String imagemFavURL, String imagemFavInterna, String urlPartilha) {
        this.nid = nid;
        this.nome = nome;
        this.descricao = descricao;
        this.imagemUrl = imagemUrl;
        this.imagemInterna = imagemInterna;
        this.id = id;
        this.galeria = galeria;
        this.favorito = favorito;
        this.horaLivre = horaLivre;
        this.tipoCozinha = tipoCozinha;
        this.chatDisponivel = chatDisponivel;
        this.email = email;
        this.emailDisponivel = emailDisponivel;
        this.telefoneDisponivel = telefoneDisponivel;
        this.moradas = moradas;
        this.imagemFavURL = imagemFavURL;
        this.imagemFavInterna = imagemFavInterna;
        this.urlPartilha = urlPartilha;
    }

    public String getUrlPartilha() {
        return urlPartilha;
    }

    public void setUrlPartilha(String urlPartilha) {
        this.urlPartilha = urlPartilha;
    }

    public String getImagemFavURL() {
        return imagemFavURL;
    }

    public void setImagemFavURL(String imagemFavURL) {
        this.imagemFavURL = imagemFavURL;
    }

    public String getImagemFavInterna() {
        return imagemFavInterna;
    }

    public void setImagemFavInterna(String imagemFavInterna) {
        this.imagemFavInterna = imagemFavInterna;
    }

    public boolean isTelefoneDisponivel() {
        return telefoneDisponivel;
    }

    public void setTelefoneDisponivel(boolean telefoneDisponivel) {
        this.telefoneDisponivel = telefoneDisponivel;
    }

    public boolean isEmailDisponivel() {
        return emailDisponivel;
    }

    public void setEmailDisponivel(boolean emailDisponivel) {
        this.emailDisponivel = emailDisponivel;
    }

    public String getDescricao() {
        return descricao;
    }

    public String getNid() {
        return nid;
    }

    public String getNome() {
        return nome;
    }

    public String getImagemUrl() {
        return imagemUrl;
    }

    public void setImagemUrl(String imagemUrl) {
        this.imagemUrl = imagemUrl;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    /**
     * Returns the stored list itself, so edits made through it change this Local.
     */
    public ArrayList<String> getGaleria() {
        return galeria;
    }

    public String getImagemInterna() {
        return imagemInterna;
    }

    public boolean isFavorito() {
        return favorito;
    }

    public void setFavorito(boolean favorito) {
        this.favorito = favorito;
    }

    public void setImagemInterna(String imagemInterna) {
        this.imagemInterna = imagemInterna;
    }

    public boolean isHoraLivre() {
        return horaLivre;
    }

    public void setHoraLivre(boolean horaLivre) {
        this.horaLivre = horaLivre;
    }

    public String getTipoCozinha() {
        return tipoCozinha;
    }

    public boolean isChatDisponivel() {
        return chatDisponivel;
    }

    public String getEmail() {
        return email;
    }

    public ArrayList<MoradaInfo> getMoradas() {
        return moradas;
    }

    public void setMoradas(ArrayList<MoradaInfo> moradas) {
        this.moradas = moradas;
    }

    /**
     * Prefixes each non-null, non-empty address with a newline, then removes the first newline.
     * Example: A, null, B build "\nA\nB", which becomes "A\nB". With no usable address the result
     * is empty. replaceFirst takes a regex, and \n in it matches a literal newline.
     */
    public String getMorada(){
        String result="";
        for(MoradaInfo oneMorada :moradas){
            if(oneMorada.getMorada() != null && !oneMorada.getMorada().isEmpty()){
                result+="\n"+oneMorada.getMorada();
            }
        }
        return result.replaceFirst("\n","");
    }

    /**
     * Compares coordinates as strings: an entry matches when its stored lat and lon start with the
     * argument strings, so the arguments act as prefixes. Example: 38.71 matches a stored 38.7139.
     * The first match in list order wins. No match, or an empty list, gives an empty string.
     */
    public String getMorada(double lat, double lon){
        String result = "";
        Iterator<MoradaInfo> iterator = moradas.iterator();
        while (iterator.hasNext()){
            MoradaInfo oneMorada = iterator.next();
            String latF = lat+"";
            String lonF = lon+"";
            String latOld = oneMorada.getLat()+"";
            String lonOld = oneMorada.getLon()+"";
            if(latOld.startsWith(latF) && lonOld.startsWith(lonF)){
                result = oneMorada.getMorada()+"";
                break;
            }
        }
        return result;
    }

    /**
     * Exact, case-sensitive equals match that skips entries with a null address. It returns that
     * address text, or an empty string when nothing matches, which includes a null morada.
     */
    public String getMorada(String morada){
        String result = "";
        Iterator<MoradaInfo> iterator = moradas.iterator();
        while (iterator.hasNext()){
            MoradaInfo oneMorada = iterator.next();
            if(oneMorada.getMorada() != null && oneMorada.getMorada().equals(morada)){
                result = oneMorada.getMorada()+"";
                break;
            }
        }
        return result;
    }

    /**
     * Same exact match as getMorada(String), but returns the first matching MoradaInfo itself, or
     * null when none matches.
     */
    public MoradaInfo getMoradaInfo(String morada){
        Iterator<MoradaInfo> iterator = moradas.iterator();
        while (iterator.hasNext()){
            MoradaInfo oneMorada = iterator.next();
            if(oneMorada.getMorada() != null && oneMorada.getMorada().equals(morada)){
                return oneMorada;
            }
        }
        return null;
    }

    /**
     * Prefixes each non-null, non-empty phone with ", ", then drops the first separator. Example:
     * 111, empty, 222 build ", 111, 222", which becomes "111, 222". With no phones the result is
     * empty.
     */
    public String getTelefone(){
        String result="";
        for(MoradaInfo oneMorada :moradas){
            if(oneMorada.getTelefone() != null && !oneMorada.getTelefone().isEmpty()){
                result+=", "+oneMorada.getTelefone();
            }
        }
        return result.replaceFirst(", ","");
    }

    public void setChatDisponivel(boolean chatDisponivel) {
        this.chatDisponivel = chatDisponivel;
    }
}
