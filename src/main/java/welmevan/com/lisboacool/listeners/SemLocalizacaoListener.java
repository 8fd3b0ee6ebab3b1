package welmevan.com.lisboacool.listeners;

public interface SemLocalizacaoListener {

    void okClick(boolean naojavezes, boolean setLizboa, boolean ativarLocalizacao);
}
