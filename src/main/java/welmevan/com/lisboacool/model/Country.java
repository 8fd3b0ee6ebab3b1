/*
 * Pairs a country code with a display name; toString returns only the name, so list widgets show
 * it.
 */
package welmevan.com.lisboacool.model;

public class Country {

    private String countryCode;
    private String nome;

    public Country(String countryCode, String nome) {
        this.countryCode = countryCode;
        this.nome = nome;
    }

    public String getCountryCode() {
        return countryCode;
    }

    @Override
    public String toString() {
        return nome;
    }
}
