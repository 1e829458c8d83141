/*
 * Renders the blog feed as a list whose row layout comes from the configured layout type, shifted
 * down by one because blog rows have no layout 1. Each row type maps to a pair of layouts, one
 * plain and one RTL. A newly created row view gets a holder for its widgets, and binding fills in
 * the text and loads the image according to the row type.
 */
package com.zalnovio.app.pages.blog;

import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.zalnovio.app.R;
import com.zalnovio.app.Utils;
import com.zalnovio.app.pages.blog.data.IBlogPageData;
import com.zalnovio.app.pages.generic.BaseListFragment;
import com.zalnovio.app.utils.ImageLoader;

import java.util.HashMap;
import java.util.Map;

public class BlogListFragment extends BaseListFragment<IBlogPageData.IBlogFeedData, IBlogPageData.IBlogFeedItemData> {

	/**
	 * The values are map keys and row-type indexes, not the layout numbers in the names:
	 * ROW_LAYOUT_TYPE_2 is index 1 and ROW_LAYOUT_TYPE_6 is index 5.
	 */
	private static final int ROW_LAYOUT_TYPE_0 = 0;
	private static final int ROW_LAYOUT_TYPE_2 = 1;
	private static final int ROW_LAYOUT_TYPE_3 = 2;
	private static final int ROW_LAYOUT_TYPE_4 = 3;
	private static final int ROW_LAYOUT_TYPE_5 = 4;
	private static final int ROW_LAYOUT_TYPE_6 = 5;

	public BlogListFragment(IBlogController controller) {
		super(controller);
		// Blog has no layout 1, so configured layouts above 0 map one index down
		if (mLayoutType > ROW_LAYOUT_TYPE_0) mLayoutType--;
	}

	@Override
	public Map<Integer, Pair<Integer, Integer>> getRowViewTypesMap() {
		// Each row type maps to its plain layout and its _rtl counterpart, in that order.
		Map<Integer, Pair<Integer, Integer>> layoutsMap = new HashMap<Integer, Pair<Integer,Integer>>();
		layoutsMap.put(Integer.valueOf(ROW_LAYOUT_TYPE_0), new Pair<Integer, Integer>(
				R.layout.blog_page_list_item_0, R.layout.blog_page_list_item_0_rtl));
		layoutsMap.put(Integer.valueOf(ROW_LAYOUT_TYPE_2), new Pair<Integer, Integer>(
				R.layout.blog_page_list_item_2, R.layout.blog_page_list_item_2_rtl));
		layoutsMap.put(Integer.valueOf(ROW_LAYOUT_TYPE_3), new Pair<Integer, Integer>(
				R.layout.blog_page_list_item_3, R.layout.blog_page_list_item_3_rtl));
		layoutsMap.put(Integer.valueOf(ROW_LAYOUT_TYPE_4), new Pair<Integer, Integer>(
				R.layout.blog_page_list_item_4, R.layout.blog_page_list_item_4_rtl));
		layoutsMap.put(Integer.valueOf(ROW_LAYOUT_TYPE_5), new Pair<Integer, Integer>(
				R.layout.blog_page_list_item_5, R.layout.blog_page_list_item_5_rtl));
		layoutsMap.put(Integer.valueOf(ROW_LAYOUT_TYPE_6), new Pair<Integer, Integer>(
				R.layout.blog_page_list_item_6, R.layout.blog_page_list_item_6_rtl));

		return layoutsMap;
	}

	@Override
	public int getRowType(IBlogPageData.IBlogFeedItemData rowItem, int position) {
		// In layout 0 the first row is shown with layout 2
		if (position == 0 && mLayoutType == ROW_LAYOUT_TYPE_0) {
			// Example: with layout 0, position 0 returns 1 and position 1 returns 0; any other
			// layout returns mLayoutType for every row.
			return ROW_LAYOUT_TYPE_2;
		}
		return mLayoutType;		
	}

	@Override
	public void processNewRowType(View view, int rowType) {
		// Runs for each newly inflated row view; the holder is stored under VIEW_HOLDER_TAG so
		// bindRow can reuse the widgets without looking them up again.
		BlogViewHolder holder = new BlogViewHolder();
		holder.entryTitle = (TextView) view.findViewById(R.id.blog_item_title);
		holder.entryDescription = (TextView) view.findViewById(R.id.blog_item_description);
		holder.entryImage = (ImageView) view.findViewById(R.id.blog_item_image);
		holder.entryTime = (TextView) view.findViewById(R.id.blog_item_date);
		holder.entryQuery = new AQuery(view);
		view.setTag(VIEW_HOLDER_TAG, holder);
		addRoundEdges((ViewGroup) view);
	}

	@Override
	public void bindRow(View view, int rowType, IBlogPageData.IBlogFeedItemData item, int position,
			ViewGroup parent) {
		BlogViewHolder holder = (BlogViewHolder) view.getTag(VIEW_HOLDER_TAG);
		holder.entryTitle.setText(item.getTitle());
		holder.entryDescription.setText(item.getDescription());
		holder.entryTime.setText(Utils.DateTime.toTimeAgo(item.getDateTime(), getFeedOverrideTranslation()));
		// When AQuery asks to defer the load for this position and URL, the image gets a null URL
		// so no download starts yet.
		if (holder.entryQuery.shouldDelay(position, view, parent, item.getImageUrl())) {
			((AQuery)holder.entryQuery.id(holder.entryImage)).image(null, 0.75f);
		} else {
			switch (rowType) {
			case ROW_LAYOUT_TYPE_0:
				// Only layout 0 hides the image for a blank URL; layouts 2 to 5 request it anyway,
				// with the placeholder icon.
				if (Utils.Strings.isBlankString(item.getImageUrl())) {
					holder.entryImage.setVisibility(View.GONE);
				} else {
					holder.entryImage.setVisibility(View.VISIBLE);
					ImageLoader.getInstance().loadImage(holder.entryImage, item.getImageUrl(), Utils.UI.PHOTO_PLACEHOLDER_ICON, AQuery.FADE_IN_NETWORK);
				}
				break;
			case ROW_LAYOUT_TYPE_2:
			case ROW_LAYOUT_TYPE_3:
			case ROW_LAYOUT_TYPE_4:
			case ROW_LAYOUT_TYPE_5:
				ImageLoader.getInstance().loadImage(holder.entryImage, item.getImageUrl(), Utils.UI.PHOTO_PLACEHOLDER_ICON, AQuery.FADE_IN_NETWORK);
				break;
			// Layout 6 never loads the item image; it gets a null URL, like a deferred row.
			case ROW_LAYOUT_TYPE_6:
				((AQuery)holder.entryQuery.id(holder.entryImage)).image(null, 0.75f);
				break;
			// Unknown row types leave the image untouched.
			default:
				break;
			}
		}
	}
	
	private static class BlogViewHolder {
		TextView entryTitle;
		TextView entryDescription;
		ImageView entryImage;
		TextView entryTime;
		AQuery entryQuery;
	}
	
}
