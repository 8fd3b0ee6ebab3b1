/*
 * Handles proximity alerts from LocationManager, acting only on entry events, and the integer
 * under EXTRA_TIPO_ALARME picks the branch. A Lisbon-arrival alert goes out as a local
 * "coolFriendFilter" broadcast when AppController reports the app running, and as a system
 * notification when it does not. Every other type, including a missing one, counts as entering a
 * place and is sent as an analytics event labelled with the place id.
 */
package welmevan.com.lisboacool.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import welmevan.com.lisboacool.MainActivity;
import welmevan.com.lisboacool.R;
import welmevan.com.lisboacool.application.AppController;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class ProximityIntentReceiver extends BroadcastReceiver {
	public static final String EXTRA_NID_ESPACO = "EXTRA_NID_ESPACO";
	public static final String EXTRA_TIPO_ALARME = "EXTRA_TIPO_ALARME";

	public static final int TIPO_ALARME_LISBOA = 1;
	public static final int TIPO_ALARME_LOCAL = 2;
	
	public static final int ALARM_CHEGAR_LISBOA = 10000;

	
	@Override
	public void onReceive(Context context, Intent intent) {
		
		Log.d("Aqui alarme chegar", "ALARE_EXTRAS = " + intent.getExtras().toString());
		
		
		// Exit events carry false here, and a missing key also defaults to false, so in both cases
		// the receiver does nothing.
		boolean entering = intent.getBooleanExtra(LocationManager.KEY_PROXIMITY_ENTERING, false);

		if(entering) {
			
			Log.d("CHEGOU LISBOA", "CHEGOU LISBOA");
			
			// A missing type yields -1, which is not TIPO_ALARME_LISBOA, so such intents take the
			// place-visit branch below.
			int tipoAlarme = intent.getIntExtra(EXTRA_TIPO_ALARME, -1);

			if(tipoAlarme == TIPO_ALARME_LISBOA) { //ALARME DE CHEGADA A LISBOA
				
				if(AppController.isAppIsRunning()) {
					Intent appCoolFriend = new Intent("coolFriendFilter");
					// Listeners on "coolFriendFilter" tell this arrival event apart from the place
					// alarms that TaskService sends on the same action with tipo 1.
					appCoolFriend.putExtra("tipo", ALARM_CHEGAR_LISBOA);
					LocalBroadcastManager.getInstance(context).sendBroadcast(appCoolFriend);
					
				}
				else {
					showChegarLisboaNotif(context);
				}

			}
			
			else { //ALARME DE ENTRADA NUM LOCAL
				
				String nidEspaco = intent.getStringExtra(EXTRA_NID_ESPACO);
				Log.d("ENTROU ESPACO", "NID: " + nidEspaco);

				Tracker t = AppController.getmInstance().getDefaultTracker();
				 // The label is built by string concatenation, so a missing place id is sent as
				 // the text "null" instead of failing.
				 t.send(new HitBuilders.EventBuilder()
			                .setCategory("UserAction")
			                .setAction("VisitouEspaco")
			                .setLabel("" + nidEspaco)
			                .build());
			}

		}

	}


	/**
	 * Posts the welcome notification under id 2, the id TaskService also uses, so it replaces
	 * whichever of those notifications is showing. Tapping it opens MainActivity as a launcher
	 * entry and cancels the notification.
	 */
	private void showChegarLisboaNotif(Context context) {

		String bem_vindo_lisboa = context.getString(R.string.bem_vindo_lisboa);
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);


		Intent notificationIntent = new Intent(context, MainActivity.class);
		notificationIntent.setAction(Intent.ACTION_MAIN);
		notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

		TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
		stackBuilder.addNextIntent(notificationIntent);

		PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context).setSmallIcon(R.drawable.notification_icon)
				.setAutoCancel(true).setDefaults(Notification.DEFAULT_ALL)
				.setContentIntent(resultPendingIntent).setContentTitle(context.getResources().getString(R.string.app_name)).setContentText(bem_vindo_lisboa);


		manager.notify(2, mBuilder.build());


	}






}
