// Stand-in for SwipeListView's listener base class: written from this project's callers.
// Fragments subclass it and call super; the defaults do nothing.
package com.fortysevendeg.swipelistview;

public class BaseSwipeListViewListener {

    /** A tap on a row's front view. */
    public void onClickFrontView(int position) {
    }

    /** A tap on a row outside its front view (the exposed back view). */
    public void onClickBackView(int position) {
    }

    /** Swipe mode for this row; -1 keeps the list's mode, 0 turns swiping off. */
    public int onChangeSwipeMode(int position) {
        return -1;
    }

    /** A row was swiped open (or dismissed by its button). */
    public void onOpened(int position, boolean toRight) {
    }
}
