/*
 * Edit text that applies the app's shared Lato faces: bold only for an exact BOLD style, regular
 * otherwise.
 */
package welmevan.com.lisboacool.customviews;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.EditText;

import welmevan.com.lisboacool.application.AppController;

public class LatoEditText extends EditText {

    public LatoEditText(Context context) {
        super(context);
    }

    public LatoEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LatoEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The four-argument superclass constructor exists only from API 21; the annotation just
     * silences lint, so callers must check the version themselves.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public LatoEditText(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * In the layout editor the requested face is applied as given, so previews don't call
     * AppController; elsewhere the passed typeface is ignored and BOLD_ITALIC falls to regular.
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
