/*
 * The whole menu is built once in the constructor: a vertical white list of black text rows,
 * wrapped in a focusable wrap-content PopupWindow whose transparent background and outside-touch
 * setting let a tap outside or Back close it. showPopupWindow drops it below the anchor, and
 * dismissPopupWindow closes it only while it shows, so both the rows and callers may call it at
 * any time.
 */
package com.calrezo.SmartFire.widget.popwindow;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A small menu popup under an anchor view: one row per item, and a tap on row i closes the menu
 * and runs clicks[i].
 */
public class HintPopupWindow {

    private final PopupWindow popupWindow;

    public HintPopupWindow(Activity activity, ArrayList<String> items, final List<View.OnClickListener> clicks) {
        float density = activity.getResources().getDisplayMetrics().density;
        LinearLayout list = new LinearLayout(activity);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setBackgroundColor(Color.WHITE);
        for (int i = 0; i < items.size(); i++) {
            TextView row = new TextView(activity);
            row.setText(items.get(i));
            row.setTextColor(Color.BLACK);
            // Padding is 16 by 12 dp scaled by the screen density, e.g. 32 by 24 px at density 2.
            row.setPadding((int) (16 * density), (int) (12 * density), (int) (16 * density), (int) (12 * density));
            // When clicks is shorter than items, the extra rows get no listener and only close the
            // menu.
            final View.OnClickListener click = i < clicks.size() ? clicks.get(i) : null;
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The menu is closed before the listener runs, so a listener that opens
                    // another popup or screen does so with this menu already gone.
                    dismissPopupWindow();
                    if (click != null) {
                        click.onClick(v);
                    }
                }
            });
            list.addView(row);
        }
        popupWindow = new PopupWindow(list, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);
    }

    public void showPopupWindow(View anchor) {
        popupWindow.showAsDropDown(anchor);
    }

    public void dismissPopupWindow() {
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }
}
