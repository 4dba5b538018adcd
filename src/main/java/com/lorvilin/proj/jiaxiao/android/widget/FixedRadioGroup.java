/*
 * Gives single choice across RadioButtons anywhere below this layout. Each added child is walked
 * by track, which hooks one shared checked-change listener onto every button and a hierarchy
 * listener onto every nested group, so buttons added there later are walked too. When a button
 * turns checked, setCheckedId unchecks the previous one, found by id, records the new id and tells
 * the outer listener.
 */
package com.lorvilin.proj.jiaxiao.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

/**
 * A LinearLayout that works as a RadioGroup for every RadioButton inside it, also those sitting
 * in nested layouts (rows of choices): checking one unchecks the others and tells the listener
 * the checked button's id.
 */
public class FixedRadioGroup extends LinearLayout {

    // 当前选中的RadioButton的id，-1表示没有
    private int mCheckedId = -1;
    // 取消上一个选中项时不再触发监听
    private boolean mProtectFromCheckedChange = false;
    /**
     * Gets the checked id after each change; null means no one is told.
     */
    private OnCheckedChangeListener mOnCheckedChangeListener;
    private final CompoundButton.OnCheckedChangeListener mChildOnCheckedChangeListener = new CheckedStateTracker();
    private final OnHierarchyChangeListener mHierarchyChangeListener = new HierarchyChangeTracker();

    public interface OnCheckedChangeListener {
        void onCheckedChanged(FixedRadioGroup group, int checkedId);
    }

    public FixedRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        mOnCheckedChangeListener = listener;
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // The other public addView overloads and layout inflation all end up in this overload, so
        // every child is tracked.
        super.addView(child, index, params);
        track(child);
    }

    /**
     * Hooks every RadioButton in view's tree and watches nested layouts for buttons added later.
     * A button that comes in checked becomes the checked one.
     */
    private void track(View view) {
        if (view instanceof RadioButton) {
            RadioButton button = (RadioButton) view;
            // Buttons without an id get a generated one, because the choice is stored and looked
            // up by id.
            if (button.getId() == View.NO_ID) {
                button.setId(View.generateViewId());
            }
            button.setOnCheckedChangeListener(mChildOnCheckedChangeListener);
            // If several buttons arrive checked, each in turn becomes the choice and unchecks the
            // one before, so the last one walked stays checked.
            if (button.isChecked()) {
                setCheckedId(button.getId());
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // This replaces any hierarchy listener the nested group already had.
            group.setOnHierarchyChangeListener(mHierarchyChangeListener);
            for (int i = 0; i < group.getChildCount(); i++) {
                track(group.getChildAt(i));
            }
        }
    }

    private void setCheckedId(int id) {
        if (mCheckedId != -1 && mCheckedId != id) {
            // findViewById searches the whole subtree, so a previous button in a nested row is
            // found; if it is gone, nothing is unchecked.
            View previous = findViewById(mCheckedId);
            if (previous instanceof RadioButton) {
                mProtectFromCheckedChange = true;
                ((RadioButton) previous).setChecked(false);
                mProtectFromCheckedChange = false;
            }
        }
        mCheckedId = id;
        // The listener is told on every call, including when id equals the current choice.
        if (mOnCheckedChangeListener != null) {
            mOnCheckedChangeListener.onCheckedChanged(this, mCheckedId);
        }
    }

    private class CheckedStateTracker implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Unchecking events are ignored, so only a newly checked id is reported, never a
            // deselection.
            if (mProtectFromCheckedChange || !isChecked) {
                return;
            }
            setCheckedId(buttonView.getId());
        }
    }

    private class HierarchyChangeTracker implements OnHierarchyChangeListener {
        @Override
        public void onChildViewAdded(View parent, View child) {
            track(child);
        }

        @Override
        public void onChildViewRemoved(View parent, View child) {
            if (child instanceof RadioButton) {
                ((RadioButton) child).setOnCheckedChangeListener(null);
                // Clearing the id stops a later check from trying to uncheck a button that is no
                // longer in the group.
                if (child.getId() == mCheckedId) {
                    mCheckedId = -1;
                }
            }
        }
    }
}
