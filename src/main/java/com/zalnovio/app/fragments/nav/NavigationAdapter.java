/*
 * Binds each page to a row or cell built from the layout given at construction. It loads the page
 * icon through ImageLoader from a URL built from the placement and the icon, and sets the page
 * label. Recycled views are reused through a holder stored as a tag under the layout resource id.
 */
package com.zalnovio.app.fragments.nav;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalnovio.app.R;
import com.zalnovio.app.Utils;
import com.zalnovio.app.layout.LayoutApplier;
import com.zalnovio.app.pages.data.IPageData;
import com.zalnovio.app.utils.ImageLoader;

import java.util.List;

public class NavigationAdapter extends ArrayAdapter<IPageData> {

	private int mPlacement;
	private int mLayoutResourceId;

	public NavigationAdapter(Context context, int resource,
			int textViewResourceId, List<IPageData> objects, int placement) {
		super(context, resource, textViewResourceId, objects);
		mPlacement = placement;
		mLayoutResourceId = resource;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		NavItemHolder holder;

		// A new view is inflated without a parent, and its children are looked up and coloured
		// only once. Recycled views skip all of this and get their holder back from the tag.
		if (convertView == null) {
			LayoutInflater li = (LayoutInflater) getContext().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			convertView = li.inflate(mLayoutResourceId, null);
			holder = new NavItemHolder();
			holder.ivIcon = (ImageView) convertView.findViewById(R.id.list_item_img);
			holder.tvText = (TextView) convertView.findViewById(R.id.list_item_text);
			// setTag with a key needs a resource id, and the layout id serves as that key.
			convertView.setTag(mLayoutResourceId, holder);
			LayoutApplier.getInstance().applyColors(convertView);
		} else {
			holder = (NavItemHolder) convertView.getTag(mLayoutResourceId);
		}

		// getItem returns the entry at this position in the list passed to the constructor.
		IPageData pageData = getItem(position);
		ImageLoader.getInstance().loadImage(holder.ivIcon, Utils.UI.getIconUrl(mPlacement, pageData.getIcon()));
		holder.tvText.setText(pageData.getLabel());

		return convertView;
	}

	private static class NavItemHolder {
		private ImageView ivIcon;
		private TextView tvText;
	}
}
