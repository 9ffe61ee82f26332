/*
 * Stand-in for the popmenu library's OptionItemView (me.kareluo.ui, not served): the TextView at
 * the root of a menu item layout, which OptionMenuView fills with the entry's title.
 */
package me.kareluo.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class OptionItemView extends TextView {

    public OptionItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
