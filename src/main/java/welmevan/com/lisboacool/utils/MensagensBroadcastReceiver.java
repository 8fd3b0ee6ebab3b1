package welmevan.com.lisboacool.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import welmevan.com.lisboacool.listeners.MensagemRecebidaListener;
import welmevan.com.lisboacool.model.LocalInfo;

/**
 * Recebe os avisos dentro da app ("coolFriendFilter"): o alarme de um local do roteiro (TaskService),
 * a chegada a Lisboa (ProximityIntentReceiver) e as mensagens novas.
 */
public class MensagensBroadcastReceiver extends BroadcastReceiver {

    /**
     * These values must match the "tipo" extra that senders put in the intent.
     */
    private static final int TIPO_ALARME_LOCAL = 1;
    private static final int TIPO_CHEGAR_LISBOA = 10000;

    private MensagemRecebidaListener listener;

    public MensagensBroadcastReceiver(MensagemRecebidaListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing "tipo" gives -1 and falls through to the new-message branch.
        int tipo = intent.getIntExtra("tipo", -1);
        if (tipo == TIPO_ALARME_LOCAL) {
            // The "localInfo" extra must be a serialized LocalInfo, or the cast throws.
            listener.alarmeLocal((LocalInfo) intent.getSerializableExtra("localInfo"));
        } else if (tipo == TIPO_CHEGAR_LISBOA) {
            listener.alarmeChegarLisboa();
        } else {
            listener.mensagemRecebida(intent.getStringExtra("titulo"));
        }
    }
}
