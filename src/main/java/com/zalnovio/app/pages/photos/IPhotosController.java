package com.zalnovio.app.pages.photos;

import android.support.v4.app.FragmentActivity;

import com.zalnovio.app.pages.generic.IFragmentListController;
import com.zalnovio.app.pages.photos.data.IPhotosPageData;

/**
 * Controller interface to be implemented by a Photos module.
 */
public interface IPhotosController extends IFragmentListController<IPhotosPageData, IPhotosPageData.IPhotosFeedData> {

    /**
     * Switches to a different album when the user selects one from the albums list
     * @param activity current activity
     * @param albumIndex new album's index
     */
    public void onPhotosAlbumSelected(FragmentActivity activity, int albumIndex);

}
