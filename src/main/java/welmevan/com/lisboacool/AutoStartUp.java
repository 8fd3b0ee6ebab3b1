/*
 * When the receiver fires, it reschedules every alarm stored in the plan data source: the event
 * alarms in sequence, the plan-start alarms, and, if there is an active plan with a start date,
 * the arrival alert plus review alarms based on that plan's end date.
 */
package welmevan.com.lisboacool;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import welmevan.com.lisboacool.application.AppController;
import welmevan.com.lisboacool.model.AuxAlarmes;
import welmevan.com.lisboacool.utils.Utils;

import java.util.GregorianCalendar;

public class AutoStartUp extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        AuxAlarmes anterior = null;
        for (AuxAlarmes aux : AppController.getmInstance().getPlanDataSource().getAlarmesReset()) {
            // Each event alarm is scheduled along with the info of the one before it, and the
            // first gets null, so the order returned by getAlarmesReset matters.
            Utils.scheduleAlarmForEvent(aux.getInfo(), anterior == null ? null : anterior.getInfo(), context, aux.getId());
            anterior = aux;
        }

        for (AuxAlarmes aux : AppController.getmInstance().getPlanDataSource().getAlarmesResetPlanInit()) {
            Utils.scheduleAlarmForPlan(aux.getData(), context, aux.getId());
        }

        GregorianCalendar dataInicioPlano = AppController.getmInstance().getPlanDataSource().getDataInicioPlanoActivo();
        // Without an active plan start date, neither the arrival alert nor the review alarms are
        // set.
        if (dataInicioPlano != null) {
            Utils.setAlertaChegarLisboa(context, dataInicioPlano);
            Utils.criarAlarmesReview(AppController.getmInstance().getPlanDataSource().getDataFimPlanoActivo(), context);
        }
    }
}
