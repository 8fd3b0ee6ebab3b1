/*
 * Restyles a progress dialog once it is built, giving its title and title divider the amarelo_app
 * color and the regular Lato face to the title and message text.
 */
package welmevan.com.lisboacool.customviews;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import welmevan.com.lisboacool.R;
import welmevan.com.lisboacool.application.AppController;

public class CustomRingDialog extends ProgressDialog {

    public CustomRingDialog(Context context) {
        super(context);
    }

    public CustomRingDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Runs after super.onCreate so the dialog's views exist; the title and divider are looked up
     * by name in the android package at runtime, and each null check skips a view the current
     * platform layout lacks.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Get the alert title
        Resources resources = getContext().getResources();
        int alertTitleId = resources.getIdentifier("alertTitle", "id", "android");
        TextView alertTitle = (TextView) findViewById(alertTitleId);
        if (alertTitle != null) {
            alertTitle.setTextColor(getContext().getResources().getColor(R.color.amarelo_app)); // change text color
            alertTitle.setTypeface(AppController.getmInstance().latoRegular);

        }

        // Get the top title divider
        int titleDividerId = resources.getIdentifier("titleDivider", "id", "android");
        View titleDivider = findViewById(titleDividerId);
        if (titleDivider != null) {
            titleDivider.setBackgroundColor(getContext().getResources().getColor(R.color.amarelo_app)); // change divider color
        }

        // Set message text style
        TextView message = (TextView) findViewById(android.R.id.message);
        if (message != null) {
            message.setTypeface(AppController.getmInstance().latoRegular);
        }
    }

}
