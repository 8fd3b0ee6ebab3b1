/*
 * A ListView that turns its scroll callbacks into direction and top or bottom events. It compares
 * the first visible index with the one from the previous callback. The detector is installed in
 * the constructor, so a later call to setOnScrollListener would replace it.
 */
package welmevan.com.lisboacool.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

import welmevan.com.lisboacool.listeners.OnDetectScrollListener;

/**
 * ListView que avisa quando se desloca para cima ou para baixo e quando chega ao topo ou ao fim.
 */
public class ScrollDetectableListView extends ListView {

    private OnDetectScrollListener onDetectScrollListener;
    private int primeiroAnterior = 0;

    public ScrollDetectableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int primeiro, int visiveis, int total) {
                // With no listener or an empty list it returns early, before primeiroAnterior is
                // updated.
                if (onDetectScrollListener == null || total == 0) {
                    return;
                }
                // Direction comes from the first visible index, so scrolling within a single item
                // fires neither event.
                if (primeiro > primeiroAnterior) {
                    onDetectScrollListener.onDownScrolling();
                } else if (primeiro < primeiroAnterior) {
                    onDetectScrollListener.onUpScrolling();
                }
                // Top and bottom fire only when the first index changed or all items fit on
                // screen. Example: with total 10, 4 visible and first 6, 6 + 4 >= 10 fires
                // onBottomScrolled. With all 5 of 5 items visible, both top and bottom fire on
                // every callback.
                if (primeiro != primeiroAnterior || visiveis == total) {
                    if (primeiro == 0) {
                        onDetectScrollListener.onTopScrolled();
                    }
                    if (primeiro + visiveis >= total) {
                        onDetectScrollListener.onBottomScrolled();
                    }
                }
                primeiroAnterior = primeiro;
            }
        });
    }

    public void setOnDetectScrollListener(OnDetectScrollListener onDetectScrollListener) {
        this.onDetectScrollListener = onDetectScrollListener;
    }
}
