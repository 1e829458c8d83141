/*
 * Shows the navigation pages as a vertical list and passes the position of any clicked row to the
 * navigation listener. The row layout is chosen by the app's right-to-left setting. No display
 * animation is performed.
 */
package com.zalnovio.app.fragments.nav;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.zalnovio.app.R;
import com.zalnovio.app.Utils;
import com.zalnovio.app.core.Injector;
import com.zalnovio.app.data.IAppData;
import com.zalnovio.app.layout.LayoutApplier;

public class ListNavigationFragment extends HomePageNavigationFragment {

	public ListNavigationFragment(NavigationListener navigationListener) {
		super(navigationListener);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {


		int resourceId = R.layout.list_item_view_ltr;
		if (Injector.getInstance().inject(IAppData.class).isRtl()) {
			resourceId = R.layout.list_item_view_rtl;
		}

		LinearLayout root = (LinearLayout) inflater.inflate(R.layout.list_layout, container, false);
		NavigationAdapter adapter = new NavigationAdapter(getActivity(), resourceId, R.id.list_item_text, mPages, Utils.LIST_PLACEMENT);
		// Colours are applied to the whole root layout. Rows get their colours separately from the
		// adapter when they are inflated.
		LayoutApplier.getInstance().applyColors(root);
		// list_layout must contain a ListView with the id android.R.id.list.
		ListView listView = (ListView) root.findViewById(android.R.id.list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				mNavigationListener.onPageClicked(position);
			}
		});

		return root;
	}

	@Override
	public void performAnimation() {
		
	}

}
