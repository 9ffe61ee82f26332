/*
 * Turns the base title bar into a category picker. Tapping the title animates a RecyclerView grid
 * below the row open or shut, and each grid cell is a RadioButton for one string from
 * setClassifyList. Checking a cell other than the current one unchecks the previous button,
 * reports its id and text to the CheckedListener, copies the text into the title and collapses the
 * grid. Whenever cells are bound, the item matching the current title is shown checked. The shared
 * heightAnimator keeps only one height animation running at a time.
 */
package ai.ling.skel.view.titlebar;

import ai.ling.skel.R;
import ai.ling.skel.adapter.ItemViewHolder;
import ai.ling.skel.adapter.BaseRecyclerAdapter;
import ai.ling.skel.adapter.ViewCreator;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class ExpandableTitleBar extends BaseTitleBar implements ValueAnimator.AnimatorUpdateListener, View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private BaseRecyclerAdapter adapter;
    private List<String> classifyList;
    private RecyclerView recyclerView;
    private CheckedListener checkedListener;
    /**
     * Holds the last requested direction. It is set when an animation starts, not when it ends, so
     * a tap during an animation reverses it.
     */
    private boolean expanded;
    private Drawable collapseIcon, expandIcon;
    /**
     * The button currently shown as checked. onCheckedChanged compares ids against it to tell a
     * real change from a re-check of the same item.
     */
    private RadioButton checkedButton;
    private ValueAnimator heightAnimator;

    public ExpandableTitleBar(Context context) {
        this(context, null);
    }

    public ExpandableTitleBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExpandableTitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
        // Order matters here. The icons must exist before initView puts expandIcon on the title,
        // and initView must create recyclerView before initAdapter attaches the adapter to it. The
        // super constructor has already run the createTitleView override, so titleView is set by
        // this point.
        super(context, attrs, defStyleAttr);
        initDrawables();
        initView(context);
        initAdapter();
    }

    private void initDrawables() {
        collapseIcon = getResources().getDrawable(R.drawable.ic_collapse);
        expandIcon = getResources().getDrawable(R.drawable.ic_expand);
        // Both icons share one bounds rectangle starting at left 0. This is needed because
        // setCompoundDrawablesRelative draws drawables at their existing bounds.
        Rect mRect = new Rect(0, getResources().getDimensionPixelSize(R.dimen.expandable_title_bar_drawable_top),
                getResources().getDimensionPixelSize(R.dimen.expandable_title_bar_drawable_right),
                getResources().getDimensionPixelSize(R.dimen.expandable_title_bar_drawable_bottom));
        collapseIcon.setBounds(mRect);
        expandIcon.setBounds(mRect);
    }

    private void initAdapter() {
        // setClassifyList refills this same list object instead of assigning a new one, then
        // notifies the adapter.
        classifyList = new ArrayList<>();
        adapter = new BaseRecyclerAdapter<String>(classifyList, new ViewCreator() {
            @Override
            public View createView(int viewType) {
                RadioButton radioButton = new RadioButton(getContext());
                // With the radio circle and background removed, only centered text is left, so the
                // checked state shows only through the text color set in onCheckedChanged.
                radioButton.setButtonDrawable(android.R.color.transparent);
                radioButton.setCompoundDrawables(null, null, null, null);
                radioButton.setBackground(null);
                radioButton.setGravity(Gravity.CENTER);
                radioButton.setTextColor(getResources().getColor(R.color.story_card_classify_unchecked_color));
                radioButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        getResources().getDimensionPixelSize(R.dimen.story_card_classify_title_text_size));
                radioButton.setOnCheckedChangeListener(ExpandableTitleBar.this);
                RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(
                        RecyclerView.LayoutParams.MATCH_PARENT,
                        getResources().getDimensionPixelSize(R.dimen.expandable_title_bar_item_height)
                );
                radioButton.setLayoutParams(params);
                return radioButton;
            }
        })
                .setBindCallback(new BaseRecyclerAdapter.BindCallback<String>() {
                    @Override
                    public void onBind(ItemViewHolder holder, int position, int id, String item) {
                        RadioButton radioButton = (RadioButton) holder.itemView;
                        radioButton.setText(item);
                        // The adapter-supplied id becomes the view id, which onCheckedChanged
                        // compares and reports to the listener.
                        radioButton.setId(id);
                        if (item.equals(getTitle())) {
                            // checkedButton is set before setChecked(true). The resulting
                            // onCheckedChanged then sees the same id, so binding neither notifies
                            // the listener nor collapses the grid.
                            checkedButton = radioButton;
                            radioButton.setChecked(true);
                        } else {
                            // Unchecking explicitly clears any state a recycled button carries
                            // from its previous item.
                            radioButton.setChecked(false);
                        }
                    }
                });
        recyclerView.setAdapter(adapter);

    }

    private void initView(Context context) {
        recyclerView = new RecyclerView(context);
        recyclerView.setLayoutManager(new GridLayoutManager(context, getResources().getInteger(R.integer.expandable_title_bar_item_span_count)));
        LayoutParams params = createLayoutParams();
        params.width = LayoutParams.MATCH_PARENT;
        // Zero height starts the grid collapsed; expand and collapse change only this height.
        params.height = 0;
        addView(recyclerView, params);

        titleView.setOnClickListener(this);
        // expandIcon marks the collapsed state. expand swaps in collapseIcon and collapse swaps it
        // back.
        titleView.setCompoundDrawablesRelative(null, null, expandIcon, null);
        titleView.setCompoundDrawablePadding(getResources().getDimensionPixelSize(R.dimen.expandable_title_bar_drawable_padding));
    }

    @Override
    protected View createTitleView(Context context) {
        titleView = new TextView(context);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextColor(getResources().getColor(R.color.title_bar_text_color));
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.title));
        titleView.setSingleLine();
        titleView.setEllipsize(TextUtils.TruncateAt.END);

        // The TextView is wrapped in a fixed-height container that takes the weight, so the row
        // keeps its height and the title stays centered with its trailing icon.
        LinearLayout textContainerLayout = new LinearLayout(context);
        textContainerLayout.setGravity(Gravity.CENTER);
        textContainerLayout.addView(titleView);
        LayoutParams textViewParams = createLayoutParams();
        textViewParams.weight = 1;
        textViewParams.height = getResources().getDimensionPixelSize(R.dimen.expandable_title_bar_height);
        textViewParams.gravity = Gravity.CENTER_VERTICAL;
        textViewParams.leftMargin = getResources().getDimensionPixelSize(R.dimen.title_bar_title_view_margin_left);
        textViewParams.rightMargin = getResources().getDimensionPixelSize(R.dimen.title_bar_title_view_margin_right);
        textContainerLayout.setLayoutParams(textViewParams);
        return textContainerLayout;
    }

    public void setClassifyList(List<String> list) {
        classifyList.clear();
        classifyList.addAll(list);
        adapter.notifyDataSetChanged();
    }

    public void expand() {
        // Animates from the current height, not from 0, so an expand started during a collapse
        // continues from where it stopped, for example from 120 px up to the expand height.
        ObjectAnimator animator = ObjectAnimator
                .ofInt(recyclerView, "expand",
                        recyclerView.getLayoutParams().height,
                        getResources().getDimensionPixelSize(R.dimen.expandable_title_bar_expand_height))
                .setDuration(getResources().getInteger(R.integer.expandable_title_bar_duration));
        // Cancelling the previous animator keeps two update listeners from writing the height in
        // turn.
        if (heightAnimator != null) {
            heightAnimator.cancel();
        }
        heightAnimator = animator;
        animator.addUpdateListener(this);
        animator.start();
        expanded = true;
        titleView.setCompoundDrawablesRelative(null, null, collapseIcon, null);
    }

    public void collapse() {
        // The mirror of expand: it runs from the current height down to 0, so a collapse at 120 px
        // in the middle of an expand runs from 120 to 0.
        ObjectAnimator animator = ObjectAnimator.ofInt(recyclerView, "collapse", recyclerView.getLayoutParams().height, 0)
                .setDuration(getResources().getInteger(R.integer.expandable_title_bar_duration));
        if (heightAnimator != null) {
            heightAnimator.cancel();
        }
        heightAnimator = animator;
        animator.addUpdateListener(this);
        animator.start();
        expanded = false;
        titleView.setCompoundDrawablesRelative(null, null, expandIcon, null);
    }

    public void setCheckedChangedListener(CheckedListener listener) {
        this.checkedListener = listener;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            buttonView.setTextColor(getResources().getColor(R.color.story_card_classify_checked_color));
            // Skipped when no button was checked before, or when the same button is re-checked, as
            // happens during binding.
            if (checkedButton != null && checkedButton.getId() != buttonView.getId()) {
                checkedButton.setChecked(false);
                if (checkedListener != null) {
                    checkedListener.onClassifyChecked(buttonView.getId(), buttonView.getText().toString());
                }
                setTitle(buttonView.getText());
                collapse();
            }
            checkedButton = (RadioButton) buttonView;
        } else {
            buttonView.setTextColor(getResources().getColor(R.color.story_card_classify_unchecked_color));
        }
    }

    @Override
    public void onClick(View v) {
        if (expanded) {
            collapse();
        } else {
            expand();
        }
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // The animator's int values are heights. Setting the layout params again is what makes the
        // grid lay out at the new height.
        int height = (Integer) animation.getAnimatedValue();
        ViewGroup.LayoutParams params = recyclerView.getLayoutParams();
        params.height = height;
        recyclerView.setLayoutParams(params);
    }

    /**
     * savedId is the id the adapter gave the checked cell, and name is its text.
     */
    public interface CheckedListener {
        void onClassifyChecked(int savedId, String name);
    }
}
