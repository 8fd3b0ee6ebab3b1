/*
 * Forwards each alarm broadcast to TaskService by starting it with the same three extras copied
 * from the incoming intent: alarm type, serialized place info and feedback day. Missing int extras
 * become -1. The receiver itself only relays; the sound helpers below are not reached from
 * onReceive.
 */
package welmevan.com.lisboacool;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.util.Log;

import welmevan.com.lisboacool.utils.TaskService;

import java.io.IOException;

public class AlarmReciever extends BroadcastReceiver {
    /**
     * Extra keys shared by whoever schedules the alarm and by TaskService, so sender and receiver
     * must use these same constants.
     */
    public static final String ALARM_TYPE = "ALARM_TYPE";
    public static final String LOCAL_INFO = "LOCAL_INFO";
    public static final String DIA_FEEDBACK = "DIA_FEEDBACK";

    /**
     * Values carried under ALARM_TYPE that tell TaskService which kind of alarm fired.
     */
    public static final int ALARM_TYPE_LOCAL = 1;
    public static final int ALARM_TYPE_INIT_PLAN = 2;
    public static final int ALARM_TYPE_FEEDBACK = 3;

    private MediaPlayer mPlayer;

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("Aqui", "Aqui alarme");
        Intent i = new Intent(context, TaskService.class);
        // Missing type or feedback extras arrive as -1, which matches none of the ALARM_TYPE_*
        // values.
        i.putExtra(ALARM_TYPE, intent.getIntExtra(ALARM_TYPE, -1));
        i.putExtra(LOCAL_INFO, intent.getSerializableExtra(LOCAL_INFO));
        i.putExtra(DIA_FEEDBACK, intent.getIntExtra(DIA_FEEDBACK, -1));
        context.startService(i);
    }

    private void playSound(Context context, Uri alert) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        // Plays only when a sound URI exists, the alarm stream volume is above zero and the ringer
        // is in normal mode, so silent or vibrate mode suppresses playback.
        if (alert != null && audioManager.getStreamVolume(AudioManager.STREAM_ALARM) != 0 && audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
            mPlayer = new MediaPlayer();

            try {
                mPlayer.setDataSource(context, alert);
                mPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
                mPlayer.prepare();
                mPlayer.start();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    //Get the default notification sound. If none set, try the alarm sound.

    private Uri getAlarmUri() {
        Uri alert = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        if (alert == null) {
            alert = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
        }
        return alert;
    }
}
