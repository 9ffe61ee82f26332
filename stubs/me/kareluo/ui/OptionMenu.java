/*
 * Stand-in for the popmenu library's OptionMenu (me.kareluo.ui, not served): one entry of a
 * PopupMenuView.
 */
package me.kareluo.ui;

public class OptionMenu {

    private final CharSequence title;

    public OptionMenu(CharSequence title) {
        this.title = title;
    }

    public CharSequence getTitle() {
        return title;
    }
}
