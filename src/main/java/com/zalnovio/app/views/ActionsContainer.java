/*
 * Lays out a row of action icon buttons: the actions are sorted by priority, up to a limit are
 * shown as buttons, and the rest go into a popup opened by an overflow button. In right-to-left
 * mode each button is inserted at index 0, so the row is mirrored. Every button click runs
 * createActionButton's wrapper, which checks that the container is enabled, toggles the action and
 * refreshes its icon before the responder is called.
 */
package com.zalnovio.app.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.zalnovio.app.R;
import com.zalnovio.app.layout.LayoutApplier;
import com.zalnovio.app.pages.IPageEnvironment.Action;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ActionsContainer extends LinearLayout {

    /**
     * Maximum number of buttons in the row; read only by buildAction, so a change shows on the
     * next build.
     */
    private int mActionsLimit = 1;
    private boolean mIsRtl;
    /**
     * Higher priority sorts first, but when priorities differ an action without an icon (0) goes
     * after one with an icon: A (priority 5, no icon) against B (3, icon) gives 1, so B comes
     * first. Equal priorities give 0 and keep their list order.
     */
    private Comparator<Action> mActionsComparator = new Comparator<Action>() {

        @Override
        public int compare(Action lhs, Action rhs) {
            int res = 0;
            if (lhs.getPriority() > rhs.getPriority()) {
                res = -1;
                if (lhs.getIconRes() == 0 && rhs.getIconRes() != 0)
                    res = 1;
            } else if (lhs.getPriority() < rhs.getPriority()) {
                res = 1;
                if (lhs.getIconRes() != 0 && rhs.getIconRes() == 0)
                    res = -1;
            }
            return res;
        }
    };

    private PopupWindow mMorePopup = null;

    public ActionsContainer(Context context) {
        super(context);
    }

    public ActionsContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressLint("NewApi")
    public ActionsContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setActionDisplayLimit(int limit) {
        mActionsLimit = limit;
    }

    public int getActionDisplayLimit() {
        return mActionsLimit;
    }

    public void setIsRtl(boolean isRtl) {
        mIsRtl = isRtl;
    }

    public boolean getIsRtl() {
        return mIsRtl;
    }

    /**
     * An empty list returns before anything is cleared, so the old buttons and popup stay. The
     * caller's list is sorted in place.
     */
    public void buildAction(final List<Action> actions) {
        final int count = actions.size();
        if (count == 0)
            return;

        final int viewsCount = getChildCount();
        // Listeners are detached before the old buttons are removed.
        for (int i = 0; i < viewsCount; i++) {
            getChildAt(i).setOnClickListener(null);
        }

        removeAllViews();

        Collections.sort(actions, mActionsComparator);

        // Number of slots is the smaller of limit and count.
        int actionsVisibleCount = mActionsLimit > count ? count : mActionsLimit;
        
        // If just one action would overflow, it is shown instead of an overflow button: limit 2
        // and count 3 gives 3 slots.
        if (actionsVisibleCount == count - 1) {
            actionsVisibleCount = count;
        }

        int actionsAddedToBar = 0;
        Action currAction = actions.get(actionsAddedToBar);
        Context ctx = getContext();
        LayoutInflater inflater = LayoutInflater.from(ctx);
        // Filling stops at the first action with no icon or a priority of 0 or less, even with
        // slots left; with 3 actions and 3 slots, a second action without an icon sends it and the
        // third to the popup.
        while (actionsAddedToBar < actionsVisibleCount && currAction.getIconRes() != 0 && currAction.getPriority() > 0) {
            View action = createActionButton(currAction, inflater, this);
            if (mIsRtl) {
                addView(action, 0);
            } else {
                addView(action);
            }
            actionsAddedToBar++;
            // Does not read past the end after the last action.
            if (actionsAddedToBar < count) {
                currAction = actions.get(actionsAddedToBar);
            }
        }

        if (actionsAddedToBar != count) {
            // subList is a view of the sorted caller list, not a copy.
            List<Action> subActions = actions.subList(actionsAddedToBar, count);
            
            AdapterView.OnItemClickListener clickListener = new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

                    // Popup items obey the container's enabled state; they toggle and notify the
                    // responder but no button icon is refreshed.
                    if (isEnabled()) {
                        Action sub = (Action) parent.getAdapter().getItem(position);
                        if (sub != null) {
                            sub.toggle();
                            if (sub.getResponder() != null) {
                                sub.getResponder().onActionPressed(sub);
                            }
                        }

                    }
                }
            };
            
            mMorePopup = PopupUtils.getPopupWindow(ctx, subActions, mIsRtl, clickListener);

            // Overflow button is built as a priority 0 action with the ACTION_MORE id and the
            // overflow icon.
            Action overflow = new Action.Builder().setActionIcon(R.drawable.ic_action_overflow).setActionId(Action.ACTION_MORE).setActionPriority(0).build();
            View action = createActionButton(overflow, inflater, this, new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Shows or hides the popup anchored to the pressed button, passing the
                    // container as its parent.
                    PopupUtils.handlePopupWindowDisplaying(mMorePopup, v, (View) v.getParent());
                }

            });

            action.setTag("clr_appHeaderAndroid_icn"); 

            if (mIsRtl) {
                addView(action, 0);
            } else {
                addView(action);
            }

        } else {
        	// Dropped when every action fits in the row.
        	mMorePopup = null;
        }
        
        // Colors are applied after all children are in place.
        LayoutApplier.getInstance().applyColors(this);
        requestLayout();
    }

    /**
     * Default listener only calls the responder, when there is one.
     */
    private View createActionButton(final Action action, LayoutInflater inflater, ViewGroup parent) {
        return createActionButton(action, inflater, parent, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (action.getResponder() != null) {
                    action.getResponder().onActionPressed(action);
                }
            }
        });
    }

    /**
     * Inflates a BadgeImageView from the action item layout; the wrapper toggles the action and
     * resets the icon before calling clickListener, so the responder sees the toggled state.
     * clickListener may be null.
     */
    private View createActionButton(final Action action, LayoutInflater inflater, ViewGroup parent, final OnClickListener clickListener) {
        final BadgeImageView button = (BadgeImageView) inflater.inflate(R.layout.action_bar_item_icon, parent, false);
        button.setImageResource(action.getIconRes());
        OnClickListener clickWrapper = new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isEnabled()) {
                    action.toggle();
                    button.setImageResource(action.getIconRes());
                    if (clickListener != null)
                        clickListener.onClick(v);
                }
            }
        };
        button.setOnClickListener(clickWrapper);
        // A null badge means none is drawn.
        button.setBadge(action.getBadge());
        return button;
    }
}
