/*
 * Edit text that always renders in the app's shared light Lato face.
 */
package welmevan.com.lisboacool.customviews;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.EditText;

import welmevan.com.lisboacool.application.AppController;

public class LatoLightEditText extends EditText {

    public LatoLightEditText(Context context) {
        super(context);
    }

    public LatoLightEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LatoLightEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Available only from API 21, because the superclass constructor it forwards to was added
     * then; the annotation does not guard calls on older devices.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public LatoLightEditText(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Any style, bold included, maps to the light face outside the layout editor; in the editor
     * the given typeface is used so previews don't need AppController.
     */
    public void setTypeface(Typeface tf, int style) {
        if (!isInEditMode()) {
            super.setTypeface(AppController.getmInstance().latoLight);
        } else {
            super.setTypeface(tf, style);
        }
    }

}
