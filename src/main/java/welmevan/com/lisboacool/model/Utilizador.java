/*
 * Holds the profile and session data of the app's user. The no-argument constructor builds an
 * anonymous user whose uid is null, and isLogged separates a logged-in user from that case by the
 * uid alone. uid, the session fields and the facebook flag are fixed at construction; name,
 * avatar, email, password, country and notificationsKey can be changed later through setters.
 */
package welmevan.com.lisboacool.model;

public class Utilizador {

    private String uid;
    private String nome;
    private String avatar;
    private String sessionId;
    private String sessionName;
    private boolean facebook;
    private String email;
    private String pass;
    private String countryCode;
    private String countryName;
    private String notificationsKey;

    // utilizador anonimo
    public Utilizador() {
        // With uid null, isLogged returns false; every other field keeps its default of null or
        // false.
        this.uid = null;
    }

    /**
     * notificationsKey is not a parameter here, so it stays null until setNotificationsKey is
     * called.
     */
    public Utilizador(String uid, String nome, String avatar, String sessionId, String sessionName, boolean facebook,
                      String email, String pass, String countryCode, String countryName) {
        this.uid = uid;
        this.nome = nome;
        this.avatar = avatar;
        this.sessionId = sessionId;
        this.sessionName = sessionName;
        this.facebook = facebook;
        this.email = email;
        this.pass = pass;
        this.countryCode = countryCode;
        this.countryName = countryName;
    }

    /**
     * A null uid and an empty uid both count as not logged in.
     */
    public boolean isLogged() {
        return uid != null && !uid.isEmpty();
    }

    public String getUid() {
        return uid;
    }

    public String getNome() {
        return nome;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getSessionName() {
        return sessionName;
    }

    public boolean isFacebook() {
        return facebook;
    }

    public String getEmail() {
        return email;
    }

    public String getPass() {
        return pass;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getCountryName() {
        return countryName;
    }

    public String getNotificationsKey() {
        return notificationsKey;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPass(String pass) {
        this.pass = pass;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public void setNotificationsKey(String notificationsKey) {
        this.notificationsKey = notificationsKey;
    }
}
