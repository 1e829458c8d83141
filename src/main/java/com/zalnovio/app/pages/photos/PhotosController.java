/*
 * Controller for a photos page: it chooses which fragment first shows the page, and when an album
 * is picked it makes that album the active feed and opens a details fragment for it, marked
 * multi-pane when the display is multi-pane.
 */
package com.zalnovio.app.pages.photos;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.zalnovio.app.fragments.IMultiPaneSupport;
import com.zalnovio.app.pages.BaseCmsPageController;
import com.zalnovio.app.pages.data.IPageData;
import com.zalnovio.app.pages.photos.data.IPhotosPageData;

public class PhotosController extends BaseCmsPageController<IPhotosPageData, IPhotosPageData.IPhotosFeedData>  implements IPhotosController{

    public PhotosController(IPageData pageData) {
        super(pageData);
    }

    @Override
    public Fragment getPageFragment() {
        // Layout value 9 opens the albums grid first; every other layout goes straight to the
        // details fragment.
        if (getIPageData().getLayout() == PhotosDetailsFragment.CP_LAYOUT_TYPE_9) {
            // the grid layout starts with the albums grid
            return new PhotosGridFragment(this);
        }

        return new PhotosDetailsFragment(this);
    }

    @Override
    protected boolean supportDualPaneDisplay(Fragment fragment) {
        return true;
    }

    @Override
    public Fragment getPageDetailFragment() {
        return new PhotosDetailsFragment(this);
    }

    @Override
    public void onPhotosAlbumSelected(FragmentActivity activity, int albumIndex) {
        // The active feed must be set before the fragment is built so that it shows the chosen
        // album; since supportDualPaneDisplay always returns true here, the fragment is always
        // opened.
        setActiveFeed(albumIndex);
        Fragment fragment = new PhotosDetailsFragment(this);
        if (isMultiPaneDisplay(fragment)) {
            ((IMultiPaneSupport)fragment).setMultiPaneDisplay(true);
        }
        if (supportDualPaneDisplay(fragment)) {
            openDetailsFragment(activity, fragment, false);
        }
    }
}
