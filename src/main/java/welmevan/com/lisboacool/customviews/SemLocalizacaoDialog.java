/*
 * Dialog with one OK button that tells the user why no location is available. setActivateServices
 * must be called before the dialog is shown, because onCreateDialog picks the message from those
 * flags. The flags are saved and restored when the fragment is recreated. OK reports all three
 * flags to the listener, which decides what to do next.
 */
package welmevan.com.lisboacool.customviews;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import welmevan.com.lisboacool.R;
import welmevan.com.lisboacool.listeners.SemLocalizacaoListener;

/**
 * Explica o que falta para saber onde o utilizador esta: a permissao, o GPS ou uma posicao.
 */
public class SemLocalizacaoDialog extends DialogFragment {

    private boolean semPermissao;
    private boolean semGps;
    private boolean semPosicao;
    private SemLocalizacaoListener listener;

    public void setActivateServices(boolean semPermissao, boolean semGps, boolean semPosicao) {
        this.semPermissao = semPermissao;
        this.semGps = semGps;
        this.semPosicao = semPosicao;
    }

    /**
     * The listener is not saved with the state; after recreation it stays null until set again,
     * and OK then just closes the dialog.
     */
    public void setListener(SemLocalizacaoListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // recriado ao rodar o ecra: o que faltava fica no estado guardado
        if (savedInstanceState != null) {
            // These keys must match the ones written in onSaveInstanceState.
            setActivateServices(savedInstanceState.getBoolean("semPermissao"), savedInstanceState.getBoolean("semGps"),
                    savedInstanceState.getBoolean("semPosicao"));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("semPermissao", semPermissao);
        outState.putBoolean("semGps", semGps);
        outState.putBoolean("semPosicao", semPosicao);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Missing permission takes priority over GPS, and the generic message covers every other
        // case. Example: all three flags true shows the permission message.
        int mensagem = semPermissao ? R.string.sem_permissao_localizacao
                : semGps ? R.string.sem_gps_mensagem : R.string.sem_localizacao;
        return new AlertDialog.Builder(getActivity())
                .setMessage(mensagem)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            // The listener receives all three flags whichever message was shown.
                            listener.okClick(semPermissao, semGps, semPosicao);
                        }
                    }
                })
                .create();
    }
}
