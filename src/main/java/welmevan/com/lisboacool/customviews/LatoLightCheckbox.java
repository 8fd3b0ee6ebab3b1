/*
 * Check box whose label always uses the app's shared light Lato face.
 */
package welmevan.com.lisboacool.customviews;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.CheckBox;

import welmevan.com.lisboacool.application.AppController;

public class LatoLightCheckbox extends CheckBox {

    public LatoLightCheckbox(Context context) {
        super(context);
    }

    public LatoLightCheckbox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LatoLightCheckbox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The four-argument superclass constructor exists only from API 21; the annotation only
     * silences lint, so callers must check the version on older devices.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public LatoLightCheckbox(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Outside the layout editor the requested face and style are both dropped, so a BOLD request
     * still renders light; previews apply the request unchanged.
     */
    public void setTypeface(Typeface tf, int style) {
        if (!isInEditMode()) {
            super.setTypeface(AppController.getmInstance().latoLight);
        } else {
            super.setTypeface(tf, style);
        }
    }

}
