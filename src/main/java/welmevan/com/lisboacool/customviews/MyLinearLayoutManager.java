/*
 * Linear layout manager whose smooth scroll brings the target item to the top, then pushes it down
 * by the height of the bars drawn over the list. setVisibleTab chooses whether the action bar
 * height counts as well. Each call to smoothScrollToPosition builds a new scroller that reads the
 * current flag and heights.
 */
package welmevan.com.lisboacool.customviews;

import android.content.Context;
import android.graphics.PointF;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Desliza ate um elemento deixando-o no topo, por baixo da barra dos dias (e da action bar, se visivel).
 */
public class MyLinearLayoutManager extends LinearLayoutManager {

    private int alturaAtalhos;
    private int alturaActionBar;
    /**
     * Starts true, so the action bar height is added until setVisibleTab(false) is called.
     */
    private boolean tabVisivel = true;

    public MyLinearLayoutManager(Context context, int alturaAtalhos, int alturaActionBar) {
        super(context);
        this.alturaAtalhos = alturaAtalhos;
        this.alturaActionBar = alturaActionBar;
    }

    public void setVisibleTab(boolean tabVisivel) {
        this.tabVisivel = tabVisivel;
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        LinearSmoothScroller scroller = new LinearSmoothScroller(recyclerView.getContext()) {
            @Override
            public PointF computeScrollVectorForPosition(int targetPosition) {
                // Delegating to the layout manager gives the scroller a direction even when the
                // target is off screen and not yet laid out.
                return MyLinearLayoutManager.this.computeScrollVectorForPosition(targetPosition);
            }

            @Override
            protected int getVerticalSnapPreference() {
                return SNAP_TO_START;
            }

            @Override
            public int calculateDyToMakeVisible(View view, int snapPreference) {
                // The base value aligns the item's top with the list's top; adding to dy moves it
                // further down. Example: with alturaAtalhos 48 and alturaActionBar 56, the item
                // stops 104 px below the top while the tab is visible, and 48 px below otherwise.
                return super.calculateDyToMakeVisible(view, snapPreference) + (tabVisivel ? alturaAtalhos + alturaActionBar : alturaAtalhos);
            }
        };
        scroller.setTargetPosition(position);
        startSmoothScroll(scroller);
    }
}
