/*
 * Lato text view that upper-cases the first character of any text it receives.
 */
package welmevan.com.lisboacool.customviews;

import android.content.Context;
import android.util.AttributeSet;

public class LatoCapitalizedTextView extends LatoTextView {
    public LatoCapitalizedTextView(Context context) {
        super(context);
    }

    public LatoCapitalizedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LatoCapitalizedTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // E.g. "lisboa" becomes "Lisboa"; null and empty text pass through, and any non-empty
        // input becomes a plain String, so its spans are not kept.
        CharSequence name = text != null && text.length() > 0 ? String.valueOf(text.charAt(0)).toUpperCase() + text.subSequence(1, text.length()) : text;
        super.setText(name, type);
    }
}
