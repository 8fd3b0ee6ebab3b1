/*
 * A GridView that, when expanded, measures itself tall enough for every row, so an enclosing
 * ScrollView scrolls the whole grid instead of the grid scrolling internally.
 */
package welmevan.com.lisboacool.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * GridView que, expandida, ocupa a altura de todos os elementos (dentro de uma ScrollView).
 */
public class ExpandableHeightGridView extends GridView {

    private boolean expanded = false;

    public ExpandableHeightGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
        // requestLayout makes the new mode take effect on the next measure pass.
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (expanded) {
            // AT_MOST with MEASURED_SIZE_MASK, the largest size a measure spec can carry, lets the
            // grid measure all rows. Copying the result into the layout params fixes that height
            // for the parent.
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(MEASURED_SIZE_MASK, MeasureSpec.AT_MOST));
            getLayoutParams().height = getMeasuredHeight();
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
