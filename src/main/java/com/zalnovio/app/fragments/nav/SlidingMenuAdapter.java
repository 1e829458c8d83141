/*
 * Binds each page to a sliding-menu row built from the layout given at construction. It loads the
 * icon with AQuery from a URL built from the placement and the icon, and hides the label text when
 * it is blank. Views are reused through a holder stored as a tag under the layout resource id, so
 * colours are applied only to newly inflated rows.
 */
package com.zalnovio.app.fragments.nav;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.zalnovio.app.R;
import com.zalnovio.app.Utils;
import com.zalnovio.app.layout.LayoutApplier;
import com.zalnovio.app.pages.data.IPageData;

import java.util.List;

public class SlidingMenuAdapter extends ArrayAdapter<IPageData> {

	private int mPlacement;
	private int mLayoutResourceId;

	public SlidingMenuAdapter(Context context, int resource,
			int textViewResourceId, List<IPageData> objects, int placement) {
		super(context, resource, textViewResourceId, objects);
		mPlacement = placement;
		mLayoutResourceId = resource;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		NavItemHolder holder;

		if (convertView == null) {
			LayoutInflater li = (LayoutInflater) getContext().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			convertView = li.inflate(mLayoutResourceId, null);
			holder = new NavItemHolder();
			holder.bgView = convertView.findViewById(R.id.sliding_menu_item_bg);
			holder.ivIcon = (ImageView) convertView.findViewById(R.id.list_item_img);
			holder.tvText = (TextView) convertView.findViewById(R.id.list_item_text);
			convertView.setTag(mLayoutResourceId, holder);
			LayoutApplier.getInstance().applyColors(convertView);
		} else {
			holder = (NavItemHolder) convertView.getTag(mLayoutResourceId);
		}

		IPageData pageData = getItem(position);
		// A new AQuery wrapper is created around the icon view on every bind.
		new AQuery(holder.ivIcon).image(Utils.UI.getIconUrl(mPlacement, pageData.getIcon()));
		// VISIBLE has to be set again in the else branch, because a recycled row may have been
		// hidden by an earlier item with a blank label.
		if (Utils.Strings.isBlankString(pageData.getLabel())) {
			holder.tvText.setVisibility(View.GONE);
		} else {
			holder.tvText.setText(pageData.getLabel());
			holder.tvText.setVisibility(View.VISIBLE);
		}

		return convertView;
	}

	private static class NavItemHolder {
		
		private View bgView;
		private ImageView ivIcon;
		private TextView tvText;
	}
}
