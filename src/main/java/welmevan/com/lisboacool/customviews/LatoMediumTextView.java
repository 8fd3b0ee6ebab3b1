/*
 * Text view that always shows the app's shared medium Lato face.
 */
package welmevan.com.lisboacool.customviews;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import welmevan.com.lisboacool.application.AppController;

public class LatoMediumTextView extends TextView {

    public LatoMediumTextView(Context context) {
        super(context);
    }

    public LatoMediumTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LatoMediumTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * At runtime both arguments are ignored and the medium face is set, so even BOLD stays medium;
     * the layout editor keeps the requested face.
     */
    public void setTypeface(Typeface tf, int style) {
        if (!isInEditMode()) {
            super.setTypeface(AppController.getmInstance().latoMedium);
        } else {
            super.setTypeface(tf, style);
        }
    }

}
