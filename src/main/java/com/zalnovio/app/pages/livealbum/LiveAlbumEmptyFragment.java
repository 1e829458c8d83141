/*
 * Empty-state screen for the live album page: it shows a bundled no-items image, and a title and
 * description looked up by translation key, with the active feed's custom translation passed as an
 * override.
 */
package com.zalnovio.app.pages.livealbum;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalnovio.app.R;
import com.zalnovio.app.Utils;
import com.zalnovio.app.layout.LayoutApplier;
import com.zalnovio.app.pages.ConduitFragment;
import com.zalnovio.app.utils.ImageLoader;

import org.json.JSONObject;

public class LiveAlbumEmptyFragment extends ConduitFragment {
	
	/**
	 * Translation keys passed to Utils.Strings.setTranslatedString for the title and the
	 * description.
	 */
	private static final String TITLE_NO_ITEMS_LMS_KEYS = "{$LiveAlbumNoItemsTitle}";
	private static final String DESCRIPTION_NO_ITEMS_LMS_KEYS = "{$LiveAlbumNoItemsComeSoon}";

	private final LiveAlbumController mController;
	
	public LiveAlbumEmptyFragment(LiveAlbumController controller){
		mController = controller;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		View root = inflater.inflate(R.layout.live_album_no_items, container, false);
		
		ImageView image = (ImageView) root.findViewById(R.id.no_items_image);
		TextView title = (TextView) root.findViewById(R.id.no_items_title);
		TextView desc = (TextView) root.findViewById(R.id.no_items_description);
		
		Utils.Strings.setTranslatedString(title, TITLE_NO_ITEMS_LMS_KEYS, getFeedOverrideTranslation());
		Utils.Strings.setTranslatedString(desc, DESCRIPTION_NO_ITEMS_LMS_KEYS, getFeedOverrideTranslation());
		
		int imageRes = R.raw.noitems;
		ImageLoader.getInstance().loadImage(image, imageRes);
		// Colors are applied after the texts and image are set on the inflated views.
		LayoutApplier.getInstance().applyColors(root);
		return root;
	}

    protected JSONObject getFeedOverrideTranslation(){
        // Returns null when there is no controller or no active feed, and in that case null is
        // passed as the override.
        return (mController == null || mController.getActiveFeed() == null) ? null : mController.getActiveFeed().getCustomTranslation();
    }
	
}
