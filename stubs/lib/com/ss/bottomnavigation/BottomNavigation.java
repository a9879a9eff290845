/*
 * Stand-in for the BottomNavigation library (com.ss.bottomnavigation), which no registry here
 * serves: a row of the TabItems its layout holds. A tap on another tab selects it and tells
 * the listener the tab's id; setting the listener reports the default tab.
 */
package com.ss.bottomnavigation;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.ss.bottomnavigation.events.OnSelectedItemChangeListener;

public class BottomNavigation extends LinearLayout {

    private OnSelectedItemChangeListener listener;
    private int defaultItem;
    private int selected = -1;

    public BottomNavigation(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            final int position = i;
            getChildAt(i).setOnClickListener(v -> select(position));
        }
    }

    public void setDefaultItem(int position) {
        defaultItem = position;
    }

    public void setOnSelectedItemChangeListener(OnSelectedItemChangeListener listener) {
        this.listener = listener;
        if (selected < 0) {
            select(defaultItem);
        }
    }

    private void select(int position) {
        boolean changed = position != selected;
        selected = position;
        for (int i = 0; i < getChildCount(); i++) {
            View tab = getChildAt(i);
            tab.setSelected(i == position);
            tab.setAlpha(i == position ? 1f : 0.4f);
        }
        if (changed && listener != null) {
            listener.onSelectedItemChanged(getChildAt(position).getId());
        }
    }
}
