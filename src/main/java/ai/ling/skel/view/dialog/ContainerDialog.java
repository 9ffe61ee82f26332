/*
 * Dialog whose content always sits inside one LinearLayout. The first view-based setContentView
 * creates that layout and installs it as the dialog's real content, and each later call swaps the
 * layout's children rather than the dialog's content.
 */
package ai.ling.skel.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class ContainerDialog extends Dialog {
    private LinearLayout contentLayout;

    /**
     * Created lazily, from the dialog's own context, and installed through super only once.
     */
    private void ensureContentLayout() {
        if (contentLayout == null) {
            contentLayout = new LinearLayout(getContext());
            super.setContentView(contentLayout);
        }
    }

    protected ContainerDialog(Context context) {
        super(context);
    }

    @Override
    public void setContentView(View view) {
        ensureContentLayout();
        contentLayout.removeAllViews();
        contentLayout.addView(view);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        ensureContentLayout();
        contentLayout.removeAllViews();
        contentLayout.addView(view, params);
    }

    @Override
    public void setContentView(int layoutResID) {

    }
}
