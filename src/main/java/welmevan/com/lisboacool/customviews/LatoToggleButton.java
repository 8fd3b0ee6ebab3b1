/*
 * Toggle button that maps typeface requests onto the app's shared Lato faces, bold for BOLD and
 * regular for anything else.
 */
package welmevan.com.lisboacool.customviews;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.ToggleButton;

import welmevan.com.lisboacool.application.AppController;

public class LatoToggleButton extends ToggleButton {

    public LatoToggleButton(Context context) {
        super(context);
    }

    public LatoToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LatoToggleButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The passed typeface is ignored at runtime and style is compared only with BOLD, so
     * BOLD_ITALIC falls to regular; the layout editor applies the request as given, keeping
     * AppController out of previews.
     */
    public void setTypeface(Typeface tf, int style) {
        if (!isInEditMode()) {
            if (style == Typeface.BOLD) {
                super.setTypeface(AppController.getmInstance().latoBold);
            } else {
                super.setTypeface(AppController.getmInstance().latoRegular);
            }
        } else {
            super.setTypeface(tf, style);
        }
    }

}
