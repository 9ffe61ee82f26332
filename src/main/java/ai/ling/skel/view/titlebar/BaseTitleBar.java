/*
 * Builds a title bar as a vertical LinearLayout holding one horizontal row with a back button, a
 * center view and an AudioBarView, in that order. The center view comes from createTitleView,
 * which subclasses override. It is called from the constructor, so an override runs before the
 * subclass constructor body. The default center is a single-line TextView kept in titleView, which
 * setTitle and getTitle act on.
 */
package ai.ling.skel.view.titlebar;

import ai.ling.skel.R;
import ai.ling.skel.view.AudioBarView;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class BaseTitleBar extends LinearLayout {
    private ImageButton backButton;
    protected TextView titleView;
    private AudioBarView audioBar;

    public BaseTitleBar(Context context) {
        this(context, null);
    }

    public BaseTitleBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Every constructor chain ends here, so each instance is built by initView however it is
     * created.
     */
    public BaseTitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        setGravity(Gravity.BOTTOM);
        setOrientation(LinearLayout.VERTICAL);

        LinearLayout labelLayout = new LinearLayout(context);
        labelLayout.setGravity(Gravity.CENTER_VERTICAL);
        labelLayout.setPadding(getResources().getDimensionPixelSize(R.dimen.title_bar_padding_left),
                0, getResources().getDimensionPixelSize(R.dimen.title_bar_padding_right), 0);
        // The row is forced to parent width so the weighted center view can take all the space
        // left between the back button and the audio bar.
        LayoutParams params = createLayoutParams();
        params.width = LayoutParams.MATCH_PARENT;
        addView(labelLayout, params);

        backButton = new ImageButton(context);
        backButton.setImageResource(R.drawable.ic_back);
        backButton.setBackgroundColor(Color.TRANSPARENT);
        LinearLayout.LayoutParams backButtonParams =
                new LinearLayout.LayoutParams(context.getResources().getDimensionPixelSize(R.dimen.title_bar_left_btn_width),
                        ViewGroup.LayoutParams.WRAP_CONTENT);
        labelLayout.addView(backButton, backButtonParams);

        View title = createTitleView(context);
        // If an override returns null, the row holds only the back button and the audio bar.
        if (title != null) {
            labelLayout.addView(title);
        }

        audioBar = new AudioBarView(context);
        audioBar.setBackgroundColor(Color.TRANSPARENT);
        labelLayout.addView(audioBar);
    }

    protected View createTitleView(Context context) {
        titleView = new TextView(context);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextColor(getResources().getColor(R.color.title_bar_text_color));
        // The dimension is read as whole pixels and passed with the pixel unit, so density scaling
        // is applied only once.
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.title));
        titleView.setSingleLine();
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        LayoutParams textViewParams = createLayoutParams();
        // Weight 1 lets the title take the remaining row width, and with single-line ellipsizing a
        // long title ends in an ellipsis instead of pushing the audio bar out.
        textViewParams.weight = 1;
        textViewParams.gravity = Gravity.CENTER_VERTICAL;
        textViewParams.leftMargin = getResources().getDimensionPixelSize(R.dimen.title_bar_title_view_margin_left);
        textViewParams.rightMargin = getResources().getDimensionPixelSize(R.dimen.title_bar_title_view_margin_right);
        titleView.setLayoutParams(textViewParams);
        return titleView;
    }

    protected LayoutParams createLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    /**
     * Helper for subclasses that lay out their center content in a RelativeLayout.
     */
    protected RelativeLayout.LayoutParams createRelativeLayoutParams() {
        return new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    }

    /**
     * 设置左边的图标
     */
    public BaseTitleBar setBackIcon(Drawable icon) {
        backButton.setImageDrawable(icon);
        return this;
    }

    /**
     * 设置中间的标题
     */
    public BaseTitleBar setTitle(CharSequence title) {
        // The null check covers subclasses whose createTitleView never assigns titleView; on those
        // this call changes nothing.
        if (titleView != null)
            titleView.setText(title);
        return this;
    }

    public String getTitle() {
        return (String) titleView.getText();
    }

    public void hideBackButton() {
        backButton.setVisibility(GONE);
    }


}
