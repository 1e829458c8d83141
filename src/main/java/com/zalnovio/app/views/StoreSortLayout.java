/*
 * A sort selector for store listings. The label shows the last selected filter text, or a
 * translated default when that text is blank. Tapping opens a fixed six-item PopupMenu. Each item
 * maps to a sort field name and a direction, and these are passed with the item's title to the
 * listener. No selection is kept, so every pick is reported. The layout variant is chosen at
 * inflation from the injected app data's RTL setting.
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
import com.zalnovio.app.pages.store.StoreUtils;

import org.json.JSONObject;

public class StoreSortLayout extends LinearLayout {
    private static final String LMS_STORE_SORT_BY = "{$StoreSortBy}";
    
    private static final String DATE_SORT_FIELD = "date";
    private static final String PRICE_SORT_FIELD = "price";
    private static final String NAME_SORT_FIELD = "name";
    /**
     * The default sort sends this empty field with direction 0.
     */
    private static final String EMPTY_SORT_FIELD = "";
    
    /**
     * Menu item ids; the switch in the click handler maps each back to a field and direction.
     */
    private static final int SORT_DEFAULT = 0;
    private static final int SORT_LOWEST = 1;
    private static final int SORT_HIGHEST = 2;
    private static final int SORT_A_Z = 3;
    private static final int SORT_Z_A = 4;
    private static final int SORT_RECENT = 5;
    
    private View mRoot;
    private SortValueChangedListener mListener;
    
    public StoreSortLayout(Context context) {
        super(context);
        inflateView(context);
    }

    public StoreSortLayout(Context context, AttributeSet attrs) {
        super(context, attrs);        
        inflateView(context);
    }

    public StoreSortLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflateView(context);
    }

    public void populate(String lastSelectedFilter, final Context context, final JSONObject overrideTranslation, SortValueChangedListener listener) {
        mListener = listener;
        final LinearLayout sortLayout = (LinearLayout) mRoot.findViewById(R.id.sort_layout);        
        
        TextView sortText = (TextView) mRoot.findViewById(R.id.sort_text); 
        // A non-blank filter is shown as given, without translation.
        if (!Utils.Strings.isBlankString(lastSelectedFilter)) {
            sortText.setText(lastSelectedFilter);
            
        } else {
            StoreUtils.setTranslatedString(sortText, LMS_STORE_SORT_BY, overrideTranslation);
        }
        
        sortLayout.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                PopupMenu popup = new PopupMenu(context, sortLayout);
                Menu menu = popup.getMenu();
                
                // Items are added in id order 0 to 5, each titled with its translated key.
                menu.add(Menu.NONE, SORT_DEFAULT, Menu.NONE, StoreUtils.getTranslatedText("{$StoreSortByDefault}", overrideTranslation, null));
                menu.add(Menu.NONE, SORT_LOWEST, Menu.NONE, StoreUtils.getTranslatedText("{$StoreSortByLowestPrice}", overrideTranslation, null));
                menu.add(Menu.NONE, SORT_HIGHEST, Menu.NONE, StoreUtils.getTranslatedText("{$StoreSortByHighetPrice}", overrideTranslation, null));
                menu.add(Menu.NONE, SORT_A_Z, Menu.NONE, StoreUtils.getTranslatedText("{$StoreSortByAZ}", overrideTranslation, null));
                menu.add(Menu.NONE, SORT_Z_A, Menu.NONE, StoreUtils.getTranslatedText("{$StoreSortByZA}", overrideTranslation, null));
                menu.add(Menu.NONE, SORT_RECENT, Menu.NONE, StoreUtils.getTranslatedText("{$StoreSortByRecent}", overrideTranslation, null));
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener( ) {

                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        String field = "";
                        // Direction 0 goes with default, lowest price and A to Z; 1 goes with
                        // highest price, Z to A and recent.
                        int direction = 0;
                        
                        switch ( item.getItemId() ) {
                        case SORT_DEFAULT :
                            field = EMPTY_SORT_FIELD;
                            direction = 0;
                            break;
                        case SORT_LOWEST :
                            field = PRICE_SORT_FIELD;
                            direction = 0;
                            break;
                        case SORT_HIGHEST :
                            field = PRICE_SORT_FIELD;
                            direction = 1;
                            break;
                        case SORT_A_Z :
                            field = NAME_SORT_FIELD;
                            direction = 0;
                            break;
                        case SORT_Z_A :
                            field = NAME_SORT_FIELD;
                            direction = 1;
                            break;
                        case SORT_RECENT :
                            field = DATE_SORT_FIELD;
                            direction = 1;
                            break;
                        }
                        // The label is not changed here; the translated title is handed to the
                        // listener and can later be passed back to populate as lastSelectedFilter.
                        if ( mListener != null ) {
                            mListener.OnSortValueChanged(field, direction, item.getTitle().toString());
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
        
        // The layout editor and left-to-right layouts both use store_sort_layout; only RTL picks
        // the other variant.
        int layoutId = isInEditMode() ? R.layout.store_sort_layout 
                : Injector.getInstance().inject(IAppData.class).isRtl() ? R.layout.store_sort_layout_rtl : R.layout.store_sort_layout;
        
        // Attaching to this makes mRoot this layout itself.
        mRoot = inflater.inflate(layoutId, this, true);
    }
    
    public interface SortValueChangedListener {
        public void OnSortValueChanged(String field, int direction, String title);
    }
}
