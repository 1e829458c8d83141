/*
 * A sort selector row showing a translated "sort by" label. populate wires a click handler that
 * builds a PopupMenu from a map of translation keys each time the row is tapped. The handler
 * stores the picked item id and notifies a listener when the id changes. Taps do nothing until
 * populate has been called. The layout variant is chosen at inflation from the injected app data's
 * RTL setting.
 */
package com.zalnovio.app.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.zalnovio.app.R;
import com.zalnovio.app.Utils;
import com.zalnovio.app.core.Injector;
import com.zalnovio.app.data.IAppData;
import com.zalnovio.app.layout.LayoutApplier;

import java.util.HashMap;

import org.json.JSONObject;

public class SortLayout extends LinearLayout {
    private static final String SORT_BY_LMS_KEY = "{$StoreSortBy}";

    private View mRoot;
    private SortValueChangedListener mListener;
    /**
     * Starts at 0, so picking item 0 before any other choice triggers no callback.
     */
    private int mSelectedItemId = 0;
    
    public SortLayout(Context context) {
        super(context);
        inflateView(context);
    }

    public SortLayout(Context context, AttributeSet attrs) {
        super(context, attrs);        
        inflateView(context);
    }

    public SortLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflateView(context);
    }

    /**
     * Each call replaces the listener and click handler; the map is read on every tap, so changes
     * to it show on the next open.
     */
    public void populate(final HashMap<Integer, String> menuItemsMap, final Context context, final JSONObject overrideTranslation, SortValueChangedListener listener) {
        mListener = listener;
        final LinearLayout sortLayout = (LinearLayout) mRoot.findViewById(R.id.sort_layout);        
        
        TextView sortText = (TextView) mRoot.findViewById(R.id.sort_text); 
        Utils.Strings.setTranslatedString(sortText, SORT_BY_LMS_KEY, overrideTranslation);
        sortLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu popup = new PopupMenu(context, sortLayout);
                Menu menu = popup.getMenu();
                if ( menuItemsMap != null) {
                    // Reads keys 0 through size-1, so menu item ids equal map keys and the map
                    // must hold exactly those keys.
                    for (int i=0; i < menuItemsMap.size(); i++) {
                        String menuItemLMSKey = menuItemsMap.get(i);
                        String translatedText = Utils.Strings.getTranslatedText(menuItemLMSKey, overrideTranslation, null);   
                        menu.add(Menu.NONE, i, Menu.NONE, translatedText);
                    }
                }
                
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener( ) {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        int currentItemId = item.getItemId();
                        // Re-selecting the current item does not notify the listener.
                        if ( currentItemId != mSelectedItemId ) {
                            mSelectedItemId = currentItemId;
                            if ( mListener != null ) {
                                mListener.OnSortValueChanged(mSelectedItemId);
                            }
                        }
                        
                        return true;
                    }
                });                
                
                popup.show();
            }
        });
        
        LayoutApplier.getInstance().applyColors(mRoot);
    }

    private void inflateView(Context context) {
        final LayoutInflater inflater = LayoutInflater.from(context);

        // In the layout editor the injector is not consulted and store_sort_layout is used.
        int layoutId = isInEditMode() ? R.layout.store_sort_layout 
                : Injector.getInstance().inject(IAppData.class).isRtl() ? R.layout.sort_layout_rtl : R.layout.sort_layout;
        
        // Inflating with this as root and attachToRoot true returns this, so mRoot is the layout
        // itself.
        mRoot = inflater.inflate(layoutId, this, true);
    }
    
    public int getSelectedItemId() {
        return mSelectedItemId;
    }
    
    /**
     * Unlike a menu pick, this notifies the listener even when the id is unchanged.
     */
    public void setSelectedItemId(int id) {
        mSelectedItemId = id;
        if ( mListener != null) {
            mListener.OnSortValueChanged(mSelectedItemId);
        }
    }

    public interface SortValueChangedListener {
        public void OnSortValueChanged(int sortId);
    }
}
