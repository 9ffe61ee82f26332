/*
 * LinearLayout that keeps a single RadioButton checked among all RadioButtons in its subtree,
 * however deeply they are nested. track gives each button it reaches a shared checked-change
 * listener and an id if it had none, and puts a hierarchy listener on nested groups so buttons
 * added to them later are tracked too. When a tracked button becomes checked, check walks the tree
 * to uncheck the others and then notifies the listener; the changing flag stops those programmatic
 * changes from calling check again.
 */
package ai.ling.skel.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

/**
 * A radio group whose RadioButtons may sit anywhere below it, inside any layouts: checking one
 * unchecks the others and reports its id.
 */
public class FreeLayoutRadioGroup extends LinearLayout {

    public interface OnCheckedChangeListener {
        void onCheckedChanged(FreeLayoutRadioGroup group, int checkedId);
    }

    /**
     * NO_ID until some button is checked.
     */
    private int checkedId = View.NO_ID;
    private OnCheckedChangeListener listener;
    /**
     * True while check is changing buttons, so their own callbacks do nothing.
     */
    private boolean changing;

    private final OnHierarchyChangeListener tracker = new OnHierarchyChangeListener() {
        @Override
        public void onChildViewAdded(View parent, View child) {
            track(child);
        }

        @Override
        public void onChildViewRemoved(View parent, View child) {
        }
    };

    private final CompoundButton.OnCheckedChangeListener buttonListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton button, boolean isChecked) {
            // Only a newly checked state matters; the unchecks that check causes are ignored here.
            if (isChecked && !changing) check(button.getId());
        }
    };

    public FreeLayoutRadioGroup(Context context) {
        super(context);
    }

    public FreeLayoutRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
    }

    public int getCheckedRadioButtonId() {
        return checkedId;
    }

    /** Checks the button with this id, unchecks the others and tells the listener. */
    public void check(int id) {
        changing = true;
        uncheckOthers(this, id);
        // findViewById searches the whole subtree, so a nested button is found.
        View button = findViewById(id);
        if (button instanceof RadioButton) ((RadioButton) button).setChecked(true);
        changing = false;
        // Stored and reported even when no RadioButton has this id.
        checkedId = id;
        if (listener != null) listener.onCheckedChanged(this, id);
    }

    private void uncheckOthers(View view, int id) {
        if (view instanceof RadioButton) {
            // The button with the target id is left alone here; check sets it afterwards.
            if (view.getId() != id) ((RadioButton) view).setChecked(false);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) uncheckOthers(group.getChildAt(i), id);
        }
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        // Direct children are tracked here, and deeper additions arrive through the hierarchy
        // listener that track installs.
        track(child);
    }

    private void track(View view) {
        if (view instanceof RadioButton) {
            // Buttons need ids because check and uncheckOthers tell them apart by id.
            if (view.getId() == View.NO_ID) view.setId(View.generateViewId());
            ((RadioButton) view).setOnCheckedChangeListener(buttonListener);
            // A button that is already checked when it is tracked becomes the selection and
            // unchecks the others.
            if (((RadioButton) view).isChecked()) check(view.getId());
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Replaces any hierarchy listener the nested group had, so later additions inside it
            // are tracked.
            group.setOnHierarchyChangeListener(tracker);
            // Children already present are tracked now, because the hierarchy listener only sees
            // later additions.
            for (int i = 0; i < group.getChildCount(); i++) track(group.getChildAt(i));
        }
    }
}
