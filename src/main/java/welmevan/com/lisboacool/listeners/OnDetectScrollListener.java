/*
 * Four callbacks that take no arguments: two for scroll direction, and two for reaching the top or
 * bottom.
 */
package welmevan.com.lisboacool.listeners;

public interface OnDetectScrollListener {

    void onUpScrolling();
    void onDownScrolling();
    void onTopScrolled();
    void onBottomScrolled();
}
