/*
 * Builds and shows drop-down popups listing arbitrary items. getPopupWindow measures every item's
 * text with a shared static Paint and sizes the window to fit the widest one, clamped between a
 * minimum width and the screen width. It wires row taps to the caller's listener and then
 * dismisses. handlePopupWindowDisplaying toggles that window, anchoring it under an action view
 * with a vertical offset that getBottomPositioningRelativeToParent computes by walking up the view
 * tree. PopupAdapter renders each row from the item's toString, hiding blank titles.
 */
package com.zalnovio.app.views;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalnovio.app.R;
import com.zalnovio.app.Utils;
import com.zalnovio.app.layout.LayoutApplier;

import java.util.List;

public final class PopupUtils {
    /**
     * 150dp converted to pixels once, when the class loads.
     */
    private static final int POPUP_MIN_WIDTH = Utils.UI.convertDpToPx(150);
    /**
     * Static and created on the first getPopupWindow call, so the text size uses the first
     * caller's display density and later calls reuse it.
     */
    private static Paint mPopupMeasurePaint = null;

    private PopupUtils() {

    }

    public static PopupWindow getPopupWindow(Context context, List items, boolean isRtl, final AdapterView.OnItemClickListener clickListener) {
        // Lazily create the paint used to measure the item texts
        if (mPopupMeasurePaint == null) {
            float densityMultiplier = context.getResources().getDisplayMetrics().density;
            // 18dp in pixels, e.g. 36px at density 2.
            float textSize = 18f * densityMultiplier;

            mPopupMeasurePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
            mPopupMeasurePaint.setStyle(Paint.Style.FILL);
            mPopupMeasurePaint.setTextAlign(Paint.Align.CENTER);
            mPopupMeasurePaint.setTextSize(textSize);
        }

        // Find the width of the widest popup item
        final PopupWindow window;
        Rect bounds = new Rect();
        int iMaxWidth = 0;
        // Keeps the largest measured text width, e.g. items measuring 120, 210 and 90 px give 210.
        for (Object item : items) {
            String itemText = item.toString();
            mPopupMeasurePaint.getTextBounds(itemText, 0, itemText.length(), bounds);
            if (iMaxWidth < bounds.width()) {
                iMaxWidth = bounds.width();
            }
        }
        // Together with the next line this adds 38dp to the widest text.
        iMaxWidth += Utils.UI.convertDpToPx(24); // horizontal padding
        iMaxWidth += Utils.UI.convertDpToPx(14); // closing icon + padding

        // Create the custom adapter to display it properly
        ArrayAdapter<Object> arrayAdapter = new PopupAdapter(context, isRtl ? R.layout.action_bar_drop_down_item_rtl : R.layout.action_bar_drop_down_item_ltr, items);

        // Create the PopupWindow
        window = new PopupWindow(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated with no parent because the popup, not a view group, hosts the list.
        final ListView listView = (ListView) inflater.inflate(R.layout.action_bar_drop_down_list, null);
        listView.setAdapter(arrayAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view,
                    int position, long id) {
                // The caller's listener runs first, then the tapped row gets a 10ms fade-in and
                // the popup closes, even with no listener.
                if (clickListener != null) {
                    clickListener.onItemClick(adapterView, view, position, id);
                }
                Animation animation = AnimationUtils.loadAnimation(view.getContext(), android.R.anim.fade_in);
                animation.setDuration(10);
                view.startAnimation(animation);
                window.dismiss();
            }
        });
        // Set content width and height
        iMaxWidth = iMaxWidth > POPUP_MIN_WIDTH ? iMaxWidth : POPUP_MIN_WIDTH;
        final Point screenSize = Utils.UI.getScreenDimensions(context, null, null);
        // Example at density 3 on a 1080px-wide screen: a 1200px width becomes 1080 - 120 = 960px.
        if (iMaxWidth > screenSize.x) {
            // leave margins on both sides
            iMaxWidth = screenSize.x - Utils.UI.convertDpToPx(40);
        }
        
        // A focusable popup takes key input, so the back key can dismiss it.
        window.setFocusable(true);
        window.setWidth(iMaxWidth);
        window.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setContentView(listView);

        // Set a background drawable with shadow
        window.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.popup_shadow));
        return window;
    }

    /**
     * Toggles the popup: a showing window is dismissed, otherwise it drops down from actionView
     * shifted 5px left; a null window does nothing.
     */
    public static void handlePopupWindowDisplaying(final PopupWindow window, View actionView, View contentView) {
        if (window != null) {
            if (window.isShowing()) {
                window.dismiss();
            } else {
                int yPositioning = PopupUtils.getBottomPositioningRelativeToParent(actionView, contentView);
                window.showAsDropDown(actionView, -5, yPositioning);
            }
        }
    }

    /**
     * Sums, for the view and each ancestor below topParentView, the gap between its bottom and its
     * parent's measured height, e.g. bottom 100 in a 120-high parent plus that parent's bottom 200
     * in a 500-high top gives 20 + 300 = 320. A null view gives 0.
     */
    private static int getBottomPositioningRelativeToParent(View view, View topParentView) {
        if (view == null) {
                return 0;
        }

        try {
            View parent = (View) view.getParent();
            if (parent == topParentView) {
                return parent.getMeasuredHeight() - view.getBottom();
            } else {
                return parent.getMeasuredHeight() - view.getBottom() + getBottomPositioningRelativeToParent(parent, topParentView);
            }
        } catch (NullPointerException e) {
            // Reached when the walk runs past the top of the tree without meeting topParentView,
            // so the topmost view's own bottom is returned.
            return view.getBottom();
        }
    }

    /**
     * Reuses convertView when given; only newly inflated rows get colors applied, and recycled
     * rows keep the colors they already have.
     */
    private static class PopupAdapter extends ArrayAdapter<Object> {
        private int mViewResourceId;

        public PopupAdapter(Context context, int textViewResourceId, List<Object> objects) {
            super(context, textViewResourceId, objects);
            mViewResourceId = textViewResourceId;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            if (v == null) {
                LayoutInflater vi;
                vi = LayoutInflater.from(parent.getContext());
                v = vi.inflate(mViewResourceId, parent, false);
                LayoutApplier.getInstance().applyColors(v);
            }
            Object page = getItem(position);
            TextView title = (TextView) v.findViewById(R.id.title);
            // A blank item hides the title entirely rather than showing an empty row.
            if (Utils.Strings.isBlankString(page.toString())) {
                title.setVisibility(View.GONE);
            } else {
                title.setVisibility(View.VISIBLE);
                title.setText(page.toString());
            }
            return v;
        }
    }
}
