/*
 * Replaces the base bar's text title with a CircleIndicator for a ViewPager. createTitleView runs
 * from the base constructor and supplies an empty RelativeLayout that takes the row's spare width.
 * setViewPager later builds a styled indicator, binds it to the pager and centers it in that
 * container. Because titleView is never assigned here, setTitle on this bar changes nothing.
 */
package ai.ling.skel.view.titlebar;

import ai.ling.skel.R;
import ai.ling.skel.view.circleindicator.widget.CircleIndicator;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;

public class IndicatorTitleBar extends BaseTitleBar {
    private CircleIndicator indicator;

    private RelativeLayout indicatorContainer;

    /**
     * Only the context constructor exists, so inflation from XML, which needs an AttributeSet
     * constructor, is not supported.
     */
    public IndicatorTitleBar(Context context) {
        super(context);
    }

    @Override
    protected View createTitleView(Context context) {
        indicatorContainer = new RelativeLayout(context);
        LayoutParams params = createLayoutParams();
        params.weight = 1;
        params.gravity = Gravity.CENTER_VERTICAL;
        params.leftMargin = getResources().getDimensionPixelSize(R.dimen.title_bar_title_view_margin_left);
        params.rightMargin = getResources().getDimensionPixelSize(R.dimen.title_bar_title_view_margin_right);
        indicatorContainer.setLayoutParams(params);
        return indicatorContainer;
    }

    /**
     * Builds a new indicator on each call, centered in its parent and styled from resources, with
     * c7 for the normal color and c3 for the selected color.
     */
    private View initView(Context context) {
        RelativeLayout.LayoutParams params = createRelativeLayoutParams();
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        CircleIndicator indicator = new CircleIndicator(context);
        indicator.setLayoutParams(params);
        indicator.setIndicatorBackground(context.getResources().getColor(R.color.c7));
        indicator.setIndicatorRadius(context
                .getResources()
                .getDimensionPixelSize(R.dimen.indicator_title_bar_indicator_size));
        indicator.setIndicatorMode(CircleIndicator.Mode.SOLO);
        indicator.setIndicatorLayoutGravity(CircleIndicator.Gravity.CENTER);
        indicator.setIndicatorMargin(context
                .getResources()
                .getDimensionPixelSize(R.dimen.indicator_title_bar_indicator_margin));
        indicator.setIndicatorSelectedBackground(context.getResources().getColor(R.color.c3));
        return indicator;
    }

    public void setViewPager(Context context, ViewPager viewPager) {
        indicator = (CircleIndicator) initView(context);
        indicator.setViewPager(viewPager);
        // Each call adds another indicator to the container, and earlier ones stay in place.
        indicatorContainer.addView(indicator);
    }
}
