/*
 * Turns each intent it receives into a local "coolFriendFilter" broadcast inside the app, copying
 * the title extra under the key titulo.
 */
package welmevan.com.lisboacool.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

/**
 * Recebe as mensagens push (com.google.android.c2dm.intent.RECEIVE) e avisa os ecras da app ("coolFriendFilter").
 */
public class MensagemPushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent appCoolFriend = new Intent("coolFriendFilter");
        appCoolFriend.putExtra("titulo", intent.getStringExtra("title"));
        // LocalBroadcastManager keeps this rebroadcast within the app's own process.
        LocalBroadcastManager.getInstance(context).sendBroadcast(appCoolFriend);
    }
}
