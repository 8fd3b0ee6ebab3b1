/*
 * Decides when to show a rating prompt and records the user's answer in a SharedPreferences file
 * kept per variation. The host calls init on each launch, and addOneSpaceOpen or showAppRate at
 * chosen moments; each reads the same keys and calls showAppRateDialog when its condition holds.
 * The first prompt comes from addOneSpaceOpen after five calls or from showAppRate, and only while
 * no answer is stored; init prompts only after a later choice. Yes or no sets the opt-out flag,
 * which stops all three entry points until init clears the file on a version change, while close
 * or later stores the current time and resets the launch count.
 */
package welmevan.com.lisboacool.customviews;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import welmevan.com.lisboacool.R;
import welmevan.com.lisboacool.application.AppController;
import welmevan.com.lisboacool.model.GoogleAnalyticsUser;

import com.google.android.gms.analytics.HitBuilders;

public class CoolAppRate {
    private static final String TAG = "CoolAppRater";

    /**
     * Launches counted by init since the last later choice that bring the prompt back once
     * reached; the later and close buttons reset the count to 0.
     */
    private int minMaybeLaterLaunchesUntilPrompt = 20;
    /**
     * Days after a later choice before init prompts again; 31 days is 2,678,400,000 ms in the
     * check below.
     */
    private int minMaybeLaterDaysUntilPrompt = 31;
    /**
     * Calls to addOneSpaceOpen needed before it shows the first prompt, so the fifth call is the
     * first that qualifies.
     */
    private int minSpacesOpen = 5;

    /**
     * Context for the dialog and for launching the store and email activities.
     */
    private Activity hostActivity;
    private SharedPreferences preferences;

    /**
     * Appending the variation to the file name gives each variation its own counters, e.g.
     * variation "a" uses CoolAppRate_prefs_a and never sees another variation's answers.
     */
    public CoolAppRate(Activity context, String variation) {
        this.hostActivity = context;
        preferences = context.getSharedPreferences(
                PrefsContract.SHARED_PREFS_NAME + "_" + variation, Context.MODE_PRIVATE);
    }

    /**
     * Wipes every key, including the opt-out flag and the later date, so the user can be prompted
     * again; commit writes synchronously before the next read.
     */
    private void reset() {
        preferences.edit().clear().commit();
        Log.d(TAG, "Cleared CoolAppRate shared preferences.");
    }

    /**
     * Counts one more call and prompts once the total reaches minSpacesOpen, provided the user has
     * neither opted out nor chosen later; a stored date of 0 means no later choice yet.
     */
    public void addOneSpaceOpen() {
        SharedPreferences.Editor editor = preferences.edit();
        int spaceOpen = preferences.getInt(PrefsContract.PREF_APP_SPACES_OPEN_COUNT, 0) + 1;
        editor.putInt(PrefsContract.PREF_APP_SPACES_OPEN_COUNT, spaceOpen);
        // The count is saved on every call, even after an answer exists, so it keeps growing; only
        // the checks below stop the prompt.
        editor.commit();
        Long date_maybe = preferences.getLong(PrefsContract.PREF_DATE_MAYBE_LATER, 0);
        boolean dontShowAgain = preferences.getBoolean(PrefsContract.PREF_DONT_SHOW_AGAIN, false);

        // With minSpacesOpen at 5, calls 1 to 4 only count and call 5 prompts; until a button is
        // pressed every further call prompts again, because nothing here marks the prompt as
        // shown.
        if (spaceOpen >= minSpacesOpen && !dontShowAgain && date_maybe == 0) {
            showAppRateDialog();
        }
    }

    /**
     * Meant to run once per launch: clears stored state when the saved version code differs, stops
     * if the user opted out, then counts the launch and re-prompts only after an earlier later
     * choice.
     */
    public void init() {
        Log.d(TAG, "Init CoolAppRate");

        int currentVersionCode = 17;

        // -1 is the default when no code was ever saved, so the first run also clears the file and
        // stores 17.
        if (preferences.getInt(PrefsContract.PREF_VERSION_CODE, -1) != currentVersionCode) {
            reset();

            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt(PrefsContract.PREF_VERSION_CODE, currentVersionCode);
            editor.commit();
        }

        // After an opt-out nothing else is read or written, so the launch count stays where it
        // was.
        if (preferences.getBoolean(PrefsContract.PREF_DONT_SHOW_AGAIN, false)) {
            return;
        }

        SharedPreferences.Editor editor = preferences.edit();

        // Increment launch counter
        int launch_count = preferences.getInt(PrefsContract.PREF_LAUNCH_COUNT, 0) + 1;
        editor.putInt(PrefsContract.PREF_LAUNCH_COUNT, launch_count);

        Long date_maybe = preferences.getLong(PrefsContract.PREF_DATE_MAYBE_LATER, 0);
        // Without a later date the launch count is only stored; init itself never shows the first
        // prompt.
        if (date_maybe != 0) {
            boolean isMinLaunchesCountReached = (launch_count >= minMaybeLaterLaunchesUntilPrompt);
            // The day count times 24 * 60 * 60 is computed in int and only the final * 1000L
            // widens to long: 31 days gives 2,678,400 s, then 2,678,400,000 ms, which would not
            // fit in an int.
            boolean isTimeToPromptAgain = (System.currentTimeMillis() >= date_maybe + (minMaybeLaterDaysUntilPrompt * 24 * 60 * 60 * 1000L));
            // Either limit suffices, e.g. a later choice made 10 days ago still prompts on the
            // 20th launch since then, because the buttons reset the count to 0.
            if (isMinLaunchesCountReached || isTimeToPromptAgain) {
                showAppRateDialog();
            }
        }

        // The incremented count is committed only here, after the dialog is built; dialog.show
        // does not block, so a button handler runs afterwards and its reset of the launch count is
        // not overwritten.
        editor.commit();
    }

    /**
     * Lets the caller request the first prompt directly; isVisible false, an opt-out or an
     * existing later date each suppress it.
     */
    public void showAppRate(boolean isVisible) {
        Long date_maybe = preferences.getLong(PrefsContract.PREF_DATE_MAYBE_LATER, 0);
        boolean dontShowAgain = preferences.getBoolean(PrefsContract.PREF_DONT_SHOW_AGAIN, false);
        if (isVisible && !dontShowAgain && date_maybe == 0) {
            showAppRateDialog();
        }
    }

    /**
     * Marking the dialog non-cancelable leaves back presses and outside taps without effect, so it
     * closes only through one of the four views, and each records a choice before dismissing.
     */
    private void showAppRateDialog() {
        Log.d(TAG, "Show app rate dialog.");

        final Dialog dialog = new Dialog(hostActivity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.app_rate_dialog);
        dialog.setCancelable(false);

        // The close icon acts exactly like the later button: same stored date, count reset and
        // analytics label.
        View closeImageView = dialog.findViewById(R.id.app_rate_fechar_imageView);
        closeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferences.Editor editor = preferences.edit();
                // A non-zero date turns off the first-prompt paths in addOneSpaceOpen and
                // showAppRate and starts the 31-day and 20-launch limits that init checks.
                editor.putLong(PrefsContract.PREF_DATE_MAYBE_LATER, System.currentTimeMillis());
                editor.putInt(PrefsContract.PREF_LAUNCH_COUNT, 0);
                editor.commit();

                // Each handler sends one analytics event in category UserAction with action Review
                // and the user's custom dimension; only the label differs per choice.
                GoogleAnalyticsUser usuario = AppController.getmInstance().getUserGoogleAnalitics();
                AppController.getmInstance().getDefaultTracker().send(new HitBuilders.EventBuilder()
                        .setCategory("UserAction")
                        .setAction("Review")
                        .setLabel("MaisTarde")
                        .setValue(1)
                        .setCustomDimension(usuario.getId(), usuario.getCodigo())
                        .build());

                dialog.dismiss();
            }
        });

        View positiveButton = dialog.findViewById(R.id.rate_yes_button);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferences.Editor editor = preferences.edit();
                // Stored before trying the store, so the opt-out holds even when no app can open
                // the link.
                editor.putBoolean(PrefsContract.PREF_DONT_SHOW_AGAIN, true);
                editor.commit();

                try {
                    // Without an app for the market link, startActivity throws
                    // ActivityNotFoundException and a toast is shown instead.
                    hostActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + hostActivity.getPackageName())));
                } catch (ActivityNotFoundException anfe) {
                    Toast.makeText(hostActivity, "No Play Store installed on device", Toast.LENGTH_SHORT).show();
                }

                GoogleAnalyticsUser usuario = AppController.getmInstance().getUserGoogleAnalitics();
                AppController.getmInstance().getDefaultTracker().send(new HitBuilders.EventBuilder()
                        .setCategory("UserAction")
                        .setAction("Review")
                        .setLabel("Sim")
                        .setValue(1)
                        .setCustomDimension(usuario.getId(), usuario.getCodigo())
                        .build());

                dialog.dismiss();
            }
        });

        View negativeButton = dialog.findViewById(R.id.rate_no_button);
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d("Email", "Enviado");
                // ACTION_SENDTO with a bare mailto URI targets email apps; the address and subject
                // come from string resources.
                Intent email = new Intent(Intent.ACTION_SENDTO);
                email.setData(Uri.parse("mailto:"));
                email.putExtra(Intent.EXTRA_EMAIL, new String[]{
                        hostActivity.getResources().getString(R.string.avaliar_email)});
                email.putExtra(Intent.EXTRA_SUBJECT,
                        hostActivity.getResources().getString(R.string.avaliar_subject));

                try {
                    hostActivity.startActivity(Intent.createChooser(email,
                            hostActivity.getResources().getString(R.string.enviar_email)));
                } catch (ActivityNotFoundException anfe) {
                    Toast.makeText(hostActivity, R.string.sem_cliente_email,
                            Toast.LENGTH_SHORT).show();
                }

                // The opt-out is stored whether or not an email app was opened.
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean(PrefsContract.PREF_DONT_SHOW_AGAIN, true);
                editor.commit();

                GoogleAnalyticsUser usuario = AppController.getmInstance().getUserGoogleAnalitics();
                AppController.getmInstance().getDefaultTracker().send(new HitBuilders.EventBuilder()
                        .setCategory("UserAction")
                        .setAction("Review")
                        .setLabel("N\u00e3o")
                        .setValue(1)
                        .setCustomDimension(usuario.getId(), usuario.getCodigo())
                        .build());

                dialog.dismiss();
            }
        });

        View maybeButton = dialog.findViewById(R.id.rate_later_button);
        maybeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferences.Editor editor = preferences.edit();
                editor.putLong(PrefsContract.PREF_DATE_MAYBE_LATER, System.currentTimeMillis());
                editor.putInt(PrefsContract.PREF_LAUNCH_COUNT, 0);
                editor.commit();

                GoogleAnalyticsUser usuario = AppController.getmInstance().getUserGoogleAnalitics();
                AppController.getmInstance().getDefaultTracker().send(new HitBuilders.EventBuilder()
                        .setCategory("UserAction")
                        .setAction("Review")
                        .setLabel("MaisTarde")
                        .setValue(1)
                        .setCustomDimension(usuario.getId(), usuario.getCodigo())
                        .build());

                dialog.dismiss();
            }
        });

        dialog.show();
    }


    /**
     * Key names and the base file name used by every read and write; renaming a key leaves values
     * stored under the old name unread.
     */
    private class PrefsContract {
        public static final String SHARED_PREFS_NAME = "CoolAppRate_prefs";

        // Shared preferences keys
        public static final String PREF_LAUNCH_COUNT = "PREF_LAUNCH_COUNT";
        public static final String PREF_APP_SPACES_OPEN_COUNT = "PREF_APP_SPACES_OPEN_COUNT";
        public static final String PREF_DATE_MAYBE_LATER = "PREF_DATE_MAYBE_LATER";
        public static final String PREF_DONT_SHOW_AGAIN = "PREF_DONT_SHOW_AGAIN";
        public static final String PREF_VERSION_CODE = "PREF_VERSION_CODE";

    }
}
