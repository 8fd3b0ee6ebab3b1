/*
 * Groups entries under a category name, each a KeyValue of a contact name and number, added in
 * call order through addInfoInfo.
 */
package welmevan.com.lisboacool.model;

import java.util.ArrayList;

public class CategoriaInfo {

    private String nome;
    // nome e numero de cada contacto util
    private ArrayList<KeyValue> infos = new ArrayList<>();

    public CategoriaInfo(String nome) {
        this.nome = nome;
    }

    /**
     * Duplicates are kept.
     */
    public void addInfoInfo(String nome, String numero) {
        infos.add(new KeyValue(nome, numero));
    }

    public String getNome() {
        return nome;
    }

    /**
     * Returns the live list, so changes made by callers alter this category.
     */
    public ArrayList<KeyValue> getInfos() {
        return infos;
    }
}
