/*
 * Stand-in for the popmenu library's OptionMenuView (me.kareluo.ui, not served): a row (or
 * column) of menu entries, each made from the item layout with its title in the layout's first
 * TextView; a tap goes to the listener with the entry's position.
 */
package me.kareluo.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

public class OptionMenuView extends LinearLayout {

    public interface OnOptionMenuClickListener {
        boolean onOptionMenuClick(int position, OptionMenu menu);
    }

    private final int itemRes;
    private OnOptionMenuClickListener listener;

    public OptionMenuView(Context context, int itemRes) {
        super(context);
        this.itemRes = itemRes;
    }

    public void setOnOptionMenuClickListener(OnOptionMenuClickListener listener) {
        this.listener = listener;
    }

    public void setOptionMenus(List<OptionMenu> menus) {
        removeAllViews();
        for (int i = 0; i < menus.size(); i++) {
            OptionMenu menu = menus.get(i);
            View item = LayoutInflater.from(getContext()).inflate(itemRes, this, false);
            TextView title = firstTextView(item);
            if (title != null) {
                title.setText(menu.getTitle());
            }
            int position = i;
            item.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onOptionMenuClick(position, menu);
                }
            });
            addView(item);
        }
    }

    private static TextView firstTextView(View view) {
        if (view instanceof TextView) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = firstTextView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
