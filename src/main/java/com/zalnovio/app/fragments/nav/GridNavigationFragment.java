/*
 * Shows the navigation pages as a grid of icons and passes the position of any clicked cell to the
 * navigation listener. The column width is fitted to the shorter side of the screen. No display
 * animation is performed.
 */
package com.zalnovio.app.fragments.nav;

import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.zalnovio.app.R;
import com.zalnovio.app.Utils;
import com.zalnovio.app.layout.LayoutApplier;

public class GridNavigationFragment extends HomePageNavigationFragment {

	public GridNavigationFragment(NavigationListener navigationListener) {
		super(navigationListener);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		GridView grid = (GridView) inflater.inflate(
				R.layout.grid_layout, container, false);

		// GRID_PLACEMENT is passed through to the adapter, which uses it to build icon URLs.
		NavigationAdapter adapter = new NavigationAdapter(getActivity(),
				 R.layout.grid_item_view, R.id.list_item_text, mPages, Utils.GRID_PLACEMENT);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				// The position is an index into mPages, which the base class fills in onCreate.
				mNavigationListener.onPageClicked(position);
			}
		});
		grid.setAdapter(adapter);
		Point size = Utils.UI.getScreenDimensions(getActivity(), null, null);
		configureColumnsWidth(grid, size);
		
		LayoutApplier.getInstance().applyColors(grid);

		return grid;
	}
	
	
	/**
	 * Fits four columns into the shorter screen side.
	 */
	private void configureColumnsWidth(GridView grid, Point size) {
		if(grid != null){
			
			// set column width
			int width = 0;
			// The shorter side is used, so the column width is the same in portrait and landscape.
			if(size.x < size.y)
				width = size.x;
			else
				width = size.y;
			
			final int columnHorizontalPadding = Utils.UI.convertDpToPx(4.0f);
			// Only three gaps are counted, the spaces between four columns.
			final int margins = grid.getPaddingLeft() + grid.getPaddingRight() + 3 * columnHorizontalPadding ;
			
			int columnWidth = Utils.UI.convertDpToPx(76.0f);
			// Example: with zero grid padding, if 4 dp converts to 8 px and 76 dp to 152 px, the
			// margins come to 24 px. On a 720 px side, 696 is at least 608, so the width stays 152
			// px. On a 540 px side, 516 is less than 608, so each column becomes 516 / 4 = 129 px.
			if(width - margins < 4 * columnWidth)
				columnWidth = (width - margins) / 4;
			
			grid.setColumnWidth(columnWidth);
		}
	}
	
	@Override
	public void performAnimation() {
		
	}
}
