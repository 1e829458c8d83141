/*
 * Controls the audio page: it binds to AudioService, adds the player panel fragment, and chooses
 * between an album grid and a track list. Binding is asynchronous, so a track array and a track
 * index chosen before the binder arrives are kept in fields and handed over in onServiceConnected.
 * Selecting an album sets mIsAlbumSelected, so the detail fragment is the track list. Tapping a
 * track clears that flag, builds tracks from the active feed, and plays or queues the chosen
 * index. On tablets, choosing an album sets shouldPlay to false, so the next track tap loads
 * tracks without playing.
 */
package com.zalnovio.app.pages.audio;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.zalnovio.app.DeviceSettings;
import com.zalnovio.app.R;
import com.zalnovio.app.Utils;
import com.zalnovio.app.audioplayer.AudioPanelFragment;
import com.zalnovio.app.audioplayer.AudioService;
import com.zalnovio.app.pages.BaseCmsPageController;
import com.zalnovio.app.pages.audio.data.IAudioPageData;
import com.zalnovio.app.pages.data.IPageData;

public class AudioController extends BaseCmsPageController<IAudioPageData, IAudioPageData.IAudioFeedData>
        implements IAudioController {

    /**
     * Null until the service connects, and null again after unbind or disconnect; each use checks
     * it first.
     */
    private AudioService.LocalBinder mBinder;

    /**
     * Tracks set while unbound; they are handed to the binder once it connects.
     */
    private AudioService.Track[] mTracks;
    private boolean mIsAlbumSelected = false;
    /**
     * -1 means no track is waiting to play.
     */
    private int mPendingTrackIndex = -1;
    /**
     * Cleared on tablets by onAlbumSelected and set back by the next onItemClicked, which skips
     * playback that one time.
     */
    private boolean shouldPlay = true;

    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mBinder = (AudioService.LocalBinder) service;
            // hand over tracks and a pending selection set before the service was bound
            if (null != mTracks) {
            	mBinder.setTracks(mTracks);
            	// A pending index is played only if tracks were also buffered.
            	if (-1 != mPendingTrackIndex) {
            		mBinder.play(mPendingTrackIndex);
            	}
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mBinder = null;
        }
    };

    public AudioController(IPageData pageData) {
        super(pageData);
    }

    @Override
    public boolean selectPage(FragmentActivity activity, int selectedTab) {
        // bind necessary services
        bindAudioService(activity);

        // add audio player fragment if not already in the activity
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        // Checks the container so repeated page selections add the panel only once.
        Fragment musicFragment = fragmentManager.findFragmentById(R.id.music_layout_container);
        if(musicFragment == null) {
            FragmentTransaction musicTransaction = activity.getSupportFragmentManager()
                    .beginTransaction();
            Fragment audioPanelFragment = new AudioPanelFragment();
            musicTransaction.replace(R.id.music_layout_container, audioPanelFragment);
            musicTransaction.commit();
        }

        // call super
        boolean rendered = super.selectPage(activity, selectedTab);

        // select the requested album
        if (selectedTab >= 0) {
        	// A negative tab skips album selection, so only the base page is rendered.
        	onAlbumSelected(activity, selectedTab);
        }

        return rendered;
    }

    @Override
    public Fragment getPageFragment() {
        // More than one content means several albums, shown as a grid; a single content goes
        // straight to its track list.
        return getIPageData().getNumberOfContents() > 1
                ? new AudioAlbumsGridFragment(this) : new AudioTracksListFragment(this);
    }

    @Override
    protected boolean supportDualPaneDisplay(Fragment fragment) {
        // Track lists and track details can sit beside another pane; the album grid cannot.
        return fragment instanceof AudioTracksListFragment ||
                fragment instanceof AudioTrackDetailsFragment;
    }

    public void unbindAudioService(FragmentActivity activity) {
        if (mBinder != null) {
            // onServiceDisconnected is not called on an explicit unbind, so the binder is cleared
            // here. With no binder, nothing is unbound.
            activity.unbindService(mConnection);
            mBinder = null;
        }
    }

    @Override
    public void onAlbumSelected(FragmentActivity activity, int index) {
    	if (DeviceSettings.isTablet()) {
    		shouldPlay = false;
    	}
        // Setting mIsAlbumSelected to true makes getPageDetailFragment return a track list for the
        // album just made the active feed.
        mSelectedTab = index;
        mIsAlbumSelected = true;
        setActiveFeed(index);

        // refresh the detail view based on the new feed
        Fragment detailFragment = getPageDetailFragment();
        if (detailFragment != null) {
            if (supportDualPaneDisplay(detailFragment)) {
                openListFragment(activity, detailFragment, true,
                        activity.getSupportFragmentManager().beginTransaction(), true);
            } else {
                openDetailsFragment(activity, detailFragment, false);
            }
        }
    }

    @Override
    public void setTracks(AudioService.Track[] tracks) {
    	// When unbound, the tracks are stored for onServiceConnected.
    	if (mBinder != null) {
    		mBinder.setTracks(tracks);
    	} else {
    		mTracks = tracks;
    	}
    }

    private boolean bindAudioService(FragmentActivity activity) {
        // Being already bound counts as success; otherwise the result of bindService is returned,
        // and the binder itself arrives later in onServiceConnected.
        boolean result = true;
        if (mBinder == null) {
            Intent intent = new Intent(activity, AudioService.class);
            result = activity.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
        }
        return result;
    }

    @Override
    public boolean selectTab(FragmentActivity activity, int tabIndex) {
        // if the audio page has more than 1 feed then render it
        // otherwise, call the base class
        return getIPageData().getNumberOfContents() > 1 ? renderUI(activity, tabIndex)
                : super.selectTab(activity, tabIndex);
    }

    @Override
    public void onItemClicked(FragmentActivity activity, int itemIndex, boolean addSelectedTab) {
        mIsAlbumSelected = false;
        IAudioPageData.IAudioFeedData audioFeed = getActiveFeed();
        // Tracks are rebuilt from the whole active feed on each tap, in feed order, so itemIndex
        // points to the same position in the array. For example, 3 items where the second has no
        // track image give tracks[1].imageUrl equal to the header image.
        int count = audioFeed.getFeedItemsCount();
        AudioService.Track[] tracks = new AudioService.Track[count];
        String defaultImage = audioFeed.getHeader().getImageUrl();
        for (int i = 0; i < count; i++) {
            IAudioPageData.IAudioFeedItemData feedItem = audioFeed.getFeedItem(i);
            tracks[i] = new AudioService.Track();
            tracks[i].name = feedItem.getTitle();
            tracks[i].url = feedItem.getLink();
            tracks[i].imageUrl = feedItem.getTrackImage();
            if (Utils.Strings.isBlankString(tracks[i].imageUrl)) {
                tracks[i].imageUrl = defaultImage;
            }
        }
        setTracks(tracks);

        // There are three outcomes: skip playback once and reset the flag, play now when bound, or
        // store the index for onServiceConnected.
        if (!shouldPlay) {
        	shouldPlay = true;
        } else if (mBinder != null) {
        	mBinder.play(itemIndex);
        } else {
        	mPendingTrackIndex = itemIndex;
        }
        
        super.onItemClicked(activity, itemIndex, addSelectedTab);
        
    }

    @Override
    public Fragment getPageDetailFragment() {
        // True after onAlbumSelected and false after onItemClicked, so the detail view moves from
        // a track list to track details.
        return mIsAlbumSelected ? new AudioTracksListFragment(this) :
            new AudioTrackDetailsFragment(this);
    }

}
