/*
 * Two ways to style an activity's status bar: one lets a DrawerLayout paint the bar area, so an
 * open drawer covers the bar too; the other lays content out under the bar, tints the bar with a
 * black mask and can push one view down by the bar's height.
 */
package ai.ling.skel.utils.statusbar;

import android.app.Activity;
import android.graphics.Color;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.Window;

/**
 * 状态栏着色与透明
 */
public class StatusBarHelper {

    /**
     * 带抽屉的页面: 状态栏背景由 DrawerLayout 绘制, 抽屉打开时也盖住状态栏
     */
    public static void setStatusBarColor(Activity activity, DrawerLayout drawerLayout, int color) {
        // The window's own bar colour is cleared so only the colour the drawer draws shows there.
        activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
        // Fitting system windows makes the drawer receive the bar inset and paint its status bar
        // background into it.
        drawerLayout.setFitsSystemWindows(true);
        drawerLayout.setStatusBarBackgroundColor(color);
    }

    /**
     * 内容延伸到状态栏下, 状态栏为 alpha (0-255) 的黑色遮罩; needOffsetView 下移一个状态栏高度
     */
    public static void setTranslucentForView(Activity activity, int alpha, View needOffsetView) {
        Window window = activity.getWindow();
        window.getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        // Alpha 0 leaves the bar fully clear over the content; 255 makes it opaque black.
        window.setStatusBarColor(Color.argb(alpha, 0, 0, 0));
        if (needOffsetView != null) {
            // The height comes from the platform dimen status_bar_height; when that is missing the
            // id is 0 and no offset is added.
            int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
            int height = id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
            // Adds to the current top padding rather than replacing it, so each call adds another
            // bar height.
            needOffsetView.setPadding(needOffsetView.getPaddingLeft(), needOffsetView.getPaddingTop() + height,
                    needOffsetView.getPaddingRight(), needOffsetView.getPaddingBottom());
        }
    }
}
