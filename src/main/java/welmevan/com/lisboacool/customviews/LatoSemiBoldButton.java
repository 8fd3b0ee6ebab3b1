/*
 * Button that always shows the app's shared semibold Lato face.
 */
package welmevan.com.lisboacool.customviews;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

import welmevan.com.lisboacool.application.AppController;

public class LatoSemiBoldButton extends Button {

    public LatoSemiBoldButton(Context context) {
        super(context);
    }

    public LatoSemiBoldButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LatoSemiBoldButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Style requests are dropped at runtime, so BOLD or ITALIC still yield semibold; only the
     * layout editor applies the given typeface and style.
     */
    public void setTypeface(Typeface tf, int style) {
        if (!isInEditMode()) {
            super.setTypeface(AppController.getmInstance().latoSemibold);
        } else {
            super.setTypeface(tf, style);
        }
    }

}
