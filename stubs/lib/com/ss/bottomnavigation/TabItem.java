/*
 * Stand-in for the BottomNavigation library (com.ss.bottomnavigation), which no registry here
 * serves: one tab of a BottomNavigation, showing its android:icon above its android:text.
 */
package com.ss.bottomnavigation;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

public class TabItem extends AppCompatTextView {

    public TabItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TabItem);
        setCompoundDrawablesWithIntrinsicBounds(null, a.getDrawable(R.styleable.TabItem_android_icon), null, null);
        a.recycle();
        setGravity(Gravity.CENTER);
    }
}
