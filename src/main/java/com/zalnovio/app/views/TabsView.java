/*
 * Builds a horizontally scrolling strip of text tabs inside one horizontal LinearLayout and tracks
 * which tab is selected. The constructor creates the container, reads paddings and a container tag
 * from XML attributes, and hides the view; setTabs then inflates one child per title and shows the
 * strip only when there are two or more. Each tab carries its list index as a tag, so both
 * selectTab and a tap go through setSelectedTab, which clears selection across the container,
 * marks the chosen tab and its descendants, and may notify the listener.
 */
package com.zalnovio.app.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalnovio.app.R;
import com.zalnovio.app.layout.LayoutApplier;

import java.util.List;

public class TabsView extends HorizontalScrollView {
	
	public static interface OnTabChangedListener {
		public void onTabChanged(int index);
	}
	
	private String mContainerTag = null;
	private LinearLayout mTabsContainer;
	private OnTabChangedListener mListener = null;
	
	public TabsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		buildContainer(context, attrs);
	}
	
	private void buildContainer(Context context, AttributeSet attrs) {
		setFillViewport(true);
		
		mTabsContainer = new LinearLayout(context);
		mTabsContainer.setOrientation(LinearLayout.HORIZONTAL);
		// Fallback paddings for when the attributes are absent; getDimensionPixelSize returns the
		// default unchanged, so these are raw pixels, not dp.
		int horz_padding = 6;
		int vert_padding = 10 ;

		TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.TabsView,
                0, 0);
		try {
			horz_padding = a.getDimensionPixelSize(R.styleable.TabsView_padding_horizontal, horz_padding);
			vert_padding = a.getDimensionPixelSize(R.styleable.TabsView_padding_vertical,vert_padding);
			mContainerTag = a.getString(R.styleable.TabsView_container_tag);
		} finally {
			// recycle sits in finally so the TypedArray is released even if reading an attribute
			// throws.
			a.recycle();
		}
		
		if (TextUtils.isEmpty(mContainerTag)) {
			mContainerTag = "clr_tabBar_bg clr_tabBar_brdr";
		}
		
		mTabsContainer.setPadding(horz_padding, vert_padding, horz_padding, vert_padding);
				
		addView(mTabsContainer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		
		// Starts hidden; only a setTabs call with two or more titles makes the strip visible.
		setVisibility(View.GONE);
		
		setContainerTag(mContainerTag);
	}
	
	public void setOnTabChangedListener(OnTabChangedListener listener) {
		mListener = listener;
	}
	
	public OnTabChangedListener getOnTabChangedListener() {
		return mListener;
	}

	public void setContainerTag(String containerTag) {
		mContainerTag = containerTag;
		mTabsContainer.setTag(mContainerTag);
	}
	
	public String getContainerTag() {
		return mContainerTag;
	}
	
	public void setTabs(List<String> tabsTitle, final boolean isRTL){
		if(mTabsContainer != null) {
			// Old tabs are always dropped first, so a null list leaves an empty container.
			mTabsContainer.removeAllViews();
			
			if(tabsTitle!=null){
				LayoutInflater inflater = LayoutInflater.from(getContext());
				int tabsCount = tabsTitle.size();
				for (int index = 0; index < tabsCount; index++) {
					renderTab(inflater, tabsTitle.get(index), isRTL, index);
				}
				
				if (tabsCount > 1) {
					setVisibility(View.VISIBLE);
				}
			}
			
			LayoutApplier.getInstance().applyColors(this);
		}
	}
	
	private View renderTab(LayoutInflater inflater, String tabTitle, final boolean rtl, final int index) {
		final View tab = inflater.inflate(R.layout.page_tab_item, mTabsContainer, false);
		if (tab != null) {
			final TextView tabItemText = (TextView) tab.findViewById(R.id.page_tab_item_text);
			if (tabItemText != null) {
				tabItemText.setText(tabTitle);
			}
			
			// setSelectedTab matches this tag when selectTab passes only an index. In RTL mode
			// each tab is inserted at position 0, so child order no longer equals list order:
			// titles A,B,C end up as C,B,A with tags 2,1,0.
			tab.setTag(R.id.view_holder, index);
			// Every tab gets the same weight of 1.0, so the tabs share the container width
			// equally.
			LinearLayout.LayoutParams tabParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0F);
			if (rtl) {
				mTabsContainer.addView(tab, 0 , tabParams);
			}		
			else {
				mTabsContainer.addView(tab, tabParams);
			}
			
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					setSelectedTab(v, index, true);
				}
			});
		}
		return tab;
	}
	
	public void selectTab(int index, boolean notifyListener) {
		setSelectedTab(null, index, notifyListener);
	}
	
	
	private void setSelectedTab(View tab, int index, boolean notifyListener) {
		if (tab == null) {
			
			Integer intObj = Integer.valueOf(index);
			for (int i = 0; i < mTabsContainer.getChildCount(); i++) {
				View temp = mTabsContainer.getChildAt(i);
				if (intObj.equals(temp.getTag(R.id.view_holder))) {
					tab = temp;
					break;
				}
			}
		}
		
		// Selecting the tab that is already selected does nothing and sends no callback; an index
		// with no matching tag leaves tab null and is ignored as well.
		if (tab != null && !tab.isSelected()) {
			// Clearing starts at the container and recurses, so the previous tab and all its inner
			// views lose their selected state before the new tab is marked.
			setSelection(mTabsContainer, false);
			setSelection(tab, true);
			if (notifyListener && mListener != null) {
				mListener.onTabChanged(index);
			}
			
		}
		
	}
	
	/**
	 * Recurses through ViewGroups so inner views such as the title TextView receive the same
	 * selected state as their tab.
	 */
	private static void setSelection(View view, boolean selection) {
		if (view != null) {
			view.setSelected(selection);
			if (view instanceof ViewGroup) {
				ViewGroup group = (ViewGroup) view;
				int size = group.getChildCount();
				for (int index = 0; index < size; index++) {
					setSelection(group.getChildAt(index), selection);
				}
			}
		}
	}
	
}
