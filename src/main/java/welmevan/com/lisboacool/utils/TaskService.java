/*
 * Turns scheduled alarm intents into notices for the user, handling one intent at a time on the
 * IntentService worker thread. The ALARM_TYPE extra selects the path. A plan-stop alarm is relayed
 * as a local "coolFriendFilter" broadcast carrying its LocalInfo when AppController says the app
 * is running, and otherwise shown as a text notification. A plan-start alarm and every other
 * value, including a missing one, post fixed-text notifications. Every builder wraps an intent to
 * MainActivity through TaskStackBuilder and posts it under id 2. The stop notifications format the
 * stop time as HH:mm and take an action phrase from TipoEspaco.
 */
package welmevan.com.lisboacool.utils;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import welmevan.com.lisboacool.AlarmReciever;
import welmevan.com.lisboacool.MainActivity;
import welmevan.com.lisboacool.R;
import welmevan.com.lisboacool.application.AppController;
import welmevan.com.lisboacool.model.Local;
import welmevan.com.lisboacool.model.LocalInfo;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class TaskService extends IntentService {

    public TaskService() {
        // The name is passed to IntentService, which uses it to name the worker thread.
        super("TaskService");

    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.i("TaskService", "Service running " + AppController.isAppIsRunning());


        // A missing extra yields -1, which matches neither alarm constant and so ends in the
        // review notification.
        int alarmType = intent.getIntExtra("ALARM_TYPE", -1);
    
 
        
		if(alarmType == AlarmReciever.ALARM_TYPE_LOCAL) { //alarme de um local do roteiro
   		
			if(AppController.isAppIsRunning()) {
				Intent appCoolFriend = new Intent("coolFriendFilter");
				// The LocalInfo is forwarded as received, and tipo 1 marks it as a plan-stop
				// event, distinct from the 10000 that ProximityIntentReceiver sends.
				appCoolFriend.putExtra("localInfo", intent.getSerializableExtra("LOCAL_INFO"));
				appCoolFriend.putExtra("tipo", 1);
				LocalBroadcastManager.getInstance(this).sendBroadcast(appCoolFriend);
				
			}
			else {
				 showAlarmTypeLocal(this, intent);
				 
			        
			}

		}
        else if(alarmType == AlarmReciever.ALARM_TYPE_INIT_PLAN) { //alarme plano no dia seguinte
        	
        	showAlarmTypeInitPlan(this);
        	

        	
        }
        else {
        	 showAlarmTypeReview(this);
        }
        
    }
    
   
    
    /**
     * Posts the review prompt under id 2, like every notification here, so it replaces any earlier
     * one from this service or from ProximityIntentReceiver instead of stacking.
     */
    private void showAlarmTypeReview(Context context) {


        String aviso = context.getString(R.string.alarme_review);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);


        Intent notificationIntent = new Intent(context, MainActivity.class);
        notificationIntent.setAction(Intent.ACTION_MAIN);
        notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addNextIntent(notificationIntent);

        // All MainActivity intents in this class differ only in extras and flags, which
        // PendingIntent matching ignores. With request code 0 and FLAG_UPDATE_CURRENT they share
        // one PendingIntent, and each call overwrites its extras with the latest ones.
        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context).setSmallIcon(R.drawable.notification_icon)
                .setAutoCancel(true).setDefaults(Notification.DEFAULT_ALL)
                .setContentIntent(resultPendingIntent).setContentTitle(context.getResources().getString(R.string.app_name)).setContentText(aviso);


        manager.notify(2, mBuilder.build());
    	
    	
    }
    
    
    /**
     * Posts the plan-start reminder. It uses the same intent, PendingIntent and id as the review
     * notice, and only the text differs.
     */
    private void showAlarmTypeInitPlan(Context context) {
    	

        String aviso = context.getString(R.string.alarme_roteiro_um_dia_antes);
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
                .setContentIntent(resultPendingIntent).setContentTitle(context.getResources().getString(R.string.app_name)).setContentText(aviso);


        manager.notify(2, mBuilder.build());

    	
    }
    
    
	
	/**
	 * Builds a big-picture stop notification with the HH:mm time as title and the TipoEspaco
	 * phrase plus the place name as summary. The bitmap is added only when one was loaded, so null
	 * gives a notification with no picture. The phrase here always uses the non-afternoon variant.
	 */
	private void showAlarmTypeLocalAux(Context context, LocalInfo localInfo, Bitmap bitmap) {


		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();

		String tipoAcao = context.getString(TipoEspaco.getStringIdNotificacao(localInfo.getCategoriaEspaco(), false)) + " ";
		
		bigPictureStyle.setBigContentTitle(new SimpleDateFormat("HH:mm").format(localInfo.getHora().getTime()));

		bigPictureStyle.setSummaryText(tipoAcao + localInfo.getLocal().getNome());
	  
	           
	
		if(bitmap != null)
			bigPictureStyle.bigPicture(bitmap);
	
	
		Intent notificationIntent = new Intent(context, MainActivity.class);
		notificationIntent.setAction(Intent.ACTION_MAIN);
		notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		// LocalInfo travels as an extra for MainActivity, and because of FLAG_UPDATE_CURRENT the
		// shared PendingIntent now carries this stop.
		notificationIntent.putExtra("EXTRA_LOCAL_INFO", localInfo);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
	
		TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
		stackBuilder.addNextIntent(notificationIntent);
	
		PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context).setSmallIcon(R.drawable.notification_icon)
					.setAutoCancel(true).setDefaults(Notification.DEFAULT_ALL)
					.setContentIntent(resultPendingIntent).setContentTitle(new SimpleDateFormat("HH:mm").format(localInfo.getHora().getTime()) )
					.setContentText(localInfo.getLocal().getNome()).setStyle(bigPictureStyle);
	
	
		manager.notify(2, mBuilder.build());
	
	
	}

	/**
	 * Builds the expanded-text stop notification from the LocalInfo extra, using the afternoon
	 * wording for stops inside the window computed below.
	 */
	private void showAlarmTypeLocal(Context context, Intent intent) {

        LocalInfo localInfo = (LocalInfo) intent.getSerializableExtra("LOCAL_INFO");

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();


        // start and end copy the stop's date, seconds and milliseconds, and replace only the hour
        // and minute. A stop at 15:30 is after 14:00 and before 17:00, so tarde is true. A stop
        // anywhere in the 14:00 or 17:00 minute equals a bound and gives false.
        GregorianCalendar start = new GregorianCalendar();
        start.setTime(localInfo.getHora().getTime());
        start.set(Calendar.HOUR_OF_DAY, 14);
        start.set(Calendar.MINUTE, 00);

        GregorianCalendar end = new GregorianCalendar();
        end.setTime(localInfo.getHora().getTime());
        end.set(Calendar.HOUR_OF_DAY, 17);
        end.set(Calendar.MINUTE, 00);

        boolean tarde = localInfo.getHora().after(start) && localInfo.getHora().before(end);

        // tarde changes the wording only for the Visitar category, because TipoEspaco ignores it
        // for every other category.
        String tipoAcao = context.getString(TipoEspaco.getStringIdNotificacao(localInfo.getCategoriaEspaco(), tarde)) + " ";

        bigTextStyle.setBigContentTitle(new SimpleDateFormat("HH:mm").format(localInfo.getHora().getTime()));
        // The expanded text holds the full phrase, while the collapsed content text shows only the
        // place name.
        bigTextStyle.bigText(tipoAcao + localInfo.getLocal().getNome());


        Intent notificationIntent = new Intent(context, MainActivity.class);
        notificationIntent.setAction(Intent.ACTION_MAIN);
        notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        notificationIntent.putExtra("EXTRA_LOCAL_INFO", localInfo);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addNextIntent(notificationIntent);

        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context).setSmallIcon(R.drawable.notification_icon)
                .setAutoCancel(true).setDefaults(Notification.DEFAULT_ALL)
                .setContentIntent(resultPendingIntent).setContentTitle(new SimpleDateFormat("HH:mm").format(localInfo.getHora().getTime()) )
                .setContentText(localInfo.getLocal().getNome()).setStyle(bigTextStyle);


        manager.notify(2, mBuilder.build());


    }

    /**
     * Variant that loads an image first. A non-null internal image path wins, even an empty one,
     * and a non-empty image URL comes next. With neither, the notification is posted at once
     * without a picture. Otherwise Picasso loads the image asynchronously and the Target posts the
     * notification with the bitmap, or without one if loading fails.
     */
    private void showAlarmTypeLocal2(Context context, Intent intent) {

        final LocalInfo localInfo = (LocalInfo) intent.getSerializableExtra("LOCAL_INFO");
        Local local = localInfo.getLocal();

        String imgurlEspaco = local.getImagemInterna();
        RequestCreator picassoCreator = null;

        if(imgurlEspaco != null) {
            File imgfile = new File(local.getImagemInterna());
            picassoCreator = Picasso.with(context).load(imgfile);
        } else if(local.getImagemUrl() != null && !local.getImagemUrl().isEmpty()) {
            picassoCreator = Picasso.with(context).load(local.getImagemUrl());
        } else
            showAlarmTypeLocalAux(context,localInfo, null);
	

		if(picassoCreator != null) {

			picassoCreator.into(new Target() {
				@Override
				public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
					showAlarmTypeLocalAux(context, localInfo, bitmap);
				}

				@Override
				public void onBitmapFailed(Drawable errorDrawable) {
					Log.d("TAG", "FAILED");
					showAlarmTypeLocalAux(context, localInfo, null);

				}

				@Override
				public void onPrepareLoad(Drawable placeHolderDrawable) {
					Log.d("TAG", "Prepare Load");
				}

			});
		}
	
	}
}
