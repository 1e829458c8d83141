/*
 * Builds the details view for the track currently selected in the controller's current album. The
 * view shows a cover image, a two-digit track number, the title, a description with clickable
 * links, and the album author. The layout is picked by the app's RTL flag. Attaching broadcasts a
 * lock intent with its boolean extra set to true, and detaching sends the same intent set to
 * false, so the pair brackets the fragment's attachment. A link click in the description opens the
 * internal browser, tagged with the id of the active feed's current item.
 */
package com.zalnovio.app.pages.audio;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalnovio.app.ILocalization;
import com.zalnovio.app.R;
import com.zalnovio.app.Utils;
import com.zalnovio.app.core.Injector;
import com.zalnovio.app.data.IAppData;
import com.zalnovio.app.layout.LayoutApplier;
import com.zalnovio.app.pages.ConduitFragment;
import com.zalnovio.app.pages.LinkedText;
import com.zalnovio.app.pages.audio.data.IAudioPageData.IAudioFeedData;
import com.zalnovio.app.pages.audio.data.IAudioPageData.IAudioFeedHeader;
import com.zalnovio.app.pages.audio.data.IAudioPageData.IAudioFeedItemData;
import com.zalnovio.app.pages.twitter.TwitterUtils;
import com.zalnovio.app.utils.ImageLoader;
import com.zalnovio.app.views.EllipsizingTextView;

import java.util.HashMap;

public class AudioTrackDetailsFragment extends ConduitFragment {

	/**
	 * Supplied by the constructor. Every piece of data shown here, and the item id used on link
	 * clicks, is read through this controller.
	 */
	private IAudioController mController;

	public AudioTrackDetailsFragment(IAudioController controller) {
		super();
		mController = controller;
	}
	
	@Override
	public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Same action and extra as onDetach; only the boolean differs.
        Intent lock = new Intent("como.audio.display.lock");
        lock.putExtra("como.audio.display.lock.on", true);
        activity.sendBroadcast(lock);
    }

    @Override
    public void onDetach() {
        Intent lock = new Intent("como.audio.display.lock");
        // False here undoes the true sent from onAttach.
        lock.putExtra("como.audio.display.lock.on", false);
        getActivity().sendBroadcast(lock);
        super.onDetach();
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ILocalization localization = Injector.getInstance().inject(ILocalization.class);
		int layoutId = R.layout.audio_page_details_page;
		// The RTL layout must carry the same view ids, since every lookup below uses one set of
		// ids.
		if (Injector.getInstance().inject(IAppData.class).isRtl())
			layoutId = R.layout.audio_page_details_page_rtl;
		View root = inflater.inflate(layoutId, container, false);
		
		// Both the album and the track are read when the view is built, so a later change of
		// selection is not reflected until the view is recreated.
		IAudioFeedData albumData = mController.getIPageData().getCurrentContent();
		IAudioFeedItemData entry = albumData.getCurrentFeedItem();
		
		//album cover
		ImageView albumImage = ((ImageView) root.findViewById(R.id.audio_page_details_page_album_image));
		String coverUrl = entry.getTrackImage();
		IAudioFeedHeader header = albumData.getHeader();
		// If the track has no image of its own, the album header's image is used. The default
		// cover drawable is passed to the loader as well.
		if (Utils.Strings.isBlankString(coverUrl))
			coverUrl = header.getImageUrl();
		
		ImageLoader.getInstance().loadImage(albumImage, coverUrl, R.drawable.audio_album_default_cover);
		
		//track number
		String trackIndexString = String.format("%02d", albumData.getCurrentItemIndex() + 1);
		TextView trackIndex = ((TextView) root.findViewById(R.id.audio_page_details_page_track_index));
		// The zero-based item index is shifted by one and padded to two digits. For example, index
		// 4 gives "05", which fills the "number" placeholder of the translated template.
		HashMap<String, String> trackNumber = new HashMap<String, String>();
		trackNumber.put("number", trackIndexString);
		// The album's custom translation is passed so album-level overrides apply to the label.
		trackIndex.setText(localization.getTranslatedString("{$HtmlTextAudioTrackNumber}", albumData.getCustomTranslation(), trackNumber));
		
		//track title
		((TextView) root.findViewById(R.id.audio_page_details_page_track_title)).setText(entry.getTitle());
		
		//Track Details
		TextView detailsTitle = ((TextView) root.findViewById(R.id.audio_page_details_page_track_details_title));
		// Only the title view is hidden for a blank description; the text view keeps whatever the
		// layout inflated.
		if (Utils.Strings.isBlankString(entry.getDescription()))
			detailsTitle.setVisibility(View.GONE);
		else {
			detailsTitle.setText(localization.getTranslatedString("{$HtmlTextAudioDetails}", albumData.getCustomTranslation(), null));
			EllipsizingTextView detailsText = ((EllipsizingTextView) root.findViewById(R.id.audio_page_details_page_track_details_text));
			// The description is split into link spans. Each span's click is handled by
			// AudioLinkedText below.
			TwitterUtils.setTextLinks(detailsText, entry.getDescription(), new AudioLinkedText(), container);
		}
		
		//Writers
		TextView writersTitle = ((TextView) root.findViewById(R.id.audio_page_details_page_track_writers_title));
		// The writers section uses the album header's author, not a per-track value.
		if (Utils.Strings.isBlankString(header.getAuthor()))
			writersTitle.setVisibility(View.GONE);
		else {
			writersTitle.setText(
					localization.getTranslatedString(
							"{$HtmlTextAudioWriters}", 
							albumData.getCustomTranslation(), 
							null));
			TextView writersText = ((TextView) root.findViewById(R.id.audio_page_details_page_track_writers_text));
			writersText.setText(header.getAuthor());
		}
		
		// Colors are applied after all texts and visibilities are set, so the whole inflated tree
		// is covered.
		LayoutApplier.getInstance().applyColors(root);
		
		return root;
	}

	/**
	 * A non-static inner class, so it can reach getActivity() and mController at click time.
	 */
	private class AudioLinkedText extends LinkedText {
		@Override
		public void onClick(View widget) {
			// The item id is looked up when the link is clicked, not when the span is created, so
			// it follows the active feed's current item at that moment.
			Utils.Navigation.openInternalBrowser(getActivity(), mLink, true, null, 
					mController.getActiveFeed().getCurrentFeedItem().getId());
		}

		@Override
		public LinkedText newInstance() {
			return new AudioLinkedText();
		}
	}
}
