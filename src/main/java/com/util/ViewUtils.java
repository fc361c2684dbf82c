/*
 * Small view helpers: fetch the view for a list position, and show a centered long toast while
 * ignoring any failure.
 */
package com.util;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

public class ViewUtils {

    /**
     * Example: first visible position 10 with 5 children gives last 14; position 12 returns child
     * 2, while position 20 gets a fresh view built by the adapter, which is not shown on screen.
     */
    public static View getListItemView(int position, ListView listView) {
        int first = listView.getFirstVisiblePosition();
        int last = first + listView.getChildCount() - 1;
        if (position < first || position > last) {
            return listView.getAdapter().getView(position, null, listView);
        } else {
            return listView.getChildAt(position - first);
        }
    }


    public static void showToast(Context context, String text) {
        try {
            Toast toast = Toast.makeText(context.getApplicationContext(),
                    text, Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        } catch (Exception e) {
        }
    }
}
