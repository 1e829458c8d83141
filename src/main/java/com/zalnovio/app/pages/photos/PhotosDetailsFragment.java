/*
 * Shows the photos of one feed as a grid, with an album header above the items. The constructor
 * turns the page's layout value into a row layout type, and that type then picks the grid stub,
 * the item layout, the column count and the image aspect ratio. configureAdapterView sets a shared
 * static aspect ratio for each orientation, and bindRow applies it to every photo, except in the
 * dynamic layouts, where bindRow cycles through a fixed ratio table. Tapping an item builds
 * parallel lists of URLs, titles, times and share texts for the whole feed and opens a gallery at
 * the tapped position.
 */
package com.zalnovio.app.pages.photos;

import android.content.res.Configuration;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.zalnovio.app.ILocalization;
import com.zalnovio.app.R;
import com.zalnovio.app.Utils;
import com.zalnovio.app.core.Injector;
import com.zalnovio.app.data.IAppData;
import com.zalnovio.app.pages.data.IPageData;
import com.zalnovio.app.pages.generic.BaseAdapterFragment;
import com.zalnovio.app.pages.photos.data.IPhotosPageData;
import com.zalnovio.app.utils.ImageLoader;
import com.zalnovio.app.views.AspectRatioImageView;
import com.zalnovio.app.views.HeaderGridView;
import com.zalnovio.app.views.TwoWayGridView.TwoWayAdapterView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PhotosDetailsFragment extends BaseAdapterFragment<IPhotosPageData.IPhotosFeedData, IPhotosPageData.IPhotosFeedItemData> {

    private static final String TAG = "PhotosDetailsFragment";

    /**
     * Height-to-width style ratios for layout type 2, chosen by orientation and by whether the
     * display is multi-pane; configureAdapterView copies one of them into mImageAspectRatio.
     */
    private static final float ROW_LAYOUT_TYPE_2_LANDSCAPE_TABLET_IMAGE_ASPECT_RATIO = 0.6332f;
    private static final float ROW_LAYOUT_TYPE_2_PORTRAIT_TABLET_IMAGE_ASPECT_RATIO = 0.624f;
    private static final float ROW_LAYOUT_TYPE_2_LANDSCAPE_IMAGE_ASPECT_RATIO = 0.6079f;
    private static final float ROW_LAYOUT_TYPE_2_PORTRAIT_IMAGE_ASPECT_RATIO = 0.6323f;

    private static final float ROW_LAYOUT_TYPE_8_IMAGE_ASPECT_RATIO = 1;
    /**
     * Ratios cycled by position in the dynamic layouts (types 10 and 9): item n uses entry n % 6.
     */
    private final float ROW_LAYOUT_TYPE_10_IMAGE_ASPECT_RATIO[] = {1, 0.7878f, 1.1515f, 1.24242f, 0.6666f, 1.3939f};

    public static final int CP_LAYOUT_TYPE_9 = 9;

    private static final int CP_LAYOUT_TYPE_10 = 10;
    private static final int CP_LAYOUT_TYPE_8 = 8;
    private static final int CP_LAYOUT_TYPE_2 = 2;

    /**
     * Row layout types are small indices used as keys in getRowViewTypesMap, distinct from the CP
     * layout values they are mapped from.
     */
    private static final int ROW_LAYOUT_TYPE_8 = 0;
    private static final int ROW_LAYOUT_TYPE_2 = 1;
    private static final int ROW_LAYOUT_TYPE_10 = 2;
    private static final int ROW_LAYOUT_TYPE_9 = 3;
    private static final String DATE_FORMAT_FOR_SHARE = "dd/M/yyyy HH:mm:ss";

    private static final int PHOTOS_PAGE_HEADER = 0;
    private static final String PIC_INFO_SHARE = "{$SSharePhotoSubjectWithTitle}";

    /**
     * Static, so the value set by configureAdapterView is shared by every instance of this
     * fragment and read back in bindRow.
     */
    private static float mImageAspectRatio = 0;

    /**
     * Caches the child views of one row so bindRow need not search the row each time; title and
     * timeAgo stay null when the row layout lacks those views.
     */
    private static class PhotosViewHolder {
        AspectRatioImageView photo;
        TextView timeAgo;
        TextView title;
        AQuery mQuery;
    }

    public PhotosDetailsFragment(IPhotosController controller) {
        super(controller);
        //Assign the right layout type for row layout
        if (mLayoutType == CP_LAYOUT_TYPE_8) {
            mLayoutType = ROW_LAYOUT_TYPE_8;
        } else if (mLayoutType == CP_LAYOUT_TYPE_2) {
             mLayoutType = ROW_LAYOUT_TYPE_2;
        } else if (mLayoutType == CP_LAYOUT_TYPE_10) {
            mLayoutType = ROW_LAYOUT_TYPE_10;
        } else if (mLayoutType == CP_LAYOUT_TYPE_9){
            mLayoutType = ROW_LAYOUT_TYPE_9;
        }
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.page_list_view;
    }

    @Override
    protected int getStubId() {
        // Types 8 and 2 use the plain grid, type 9 the staggered grid and type 10 the dynamic
        // staggered grid; any other value falls back to the plain grid.
        return mLayoutType == ROW_LAYOUT_TYPE_8 || mLayoutType == ROW_LAYOUT_TYPE_2 ? R.layout.photos_page_grid :
            mLayoutType == ROW_LAYOUT_TYPE_9 ? R.layout.photos_page_staggered_grid :
                mLayoutType == ROW_LAYOUT_TYPE_10 ? R.layout.photos_page_staggered_grid_dynamic : R.layout.photos_page_grid;
    }

    @Override
    public int getHeaderType(IPhotosPageData.IPhotosFeedData data) {
        return PHOTOS_PAGE_HEADER;
    }

    @Override
    public Map<Integer, Pair<Integer, Integer>> getHeaderViewTypesMap() {
        // A single header type is used, paired with a normal and an rtl header layout.
        Map<Integer, Pair<Integer, Integer>> map = new HashMap<Integer, Pair<Integer, Integer>>();
        map.put(PHOTOS_PAGE_HEADER, new Pair<Integer, Integer>(R.layout.photos_page_header,R.layout.photos_page_header_rtl));
        return map;
    }

    @Override
    public boolean bindHeaderView(View view, IPhotosPageData.IPhotosFeedData data, int headerType) {

        // The album name is written here and again through the header variable below.
        String title = data.getHeader().getAlbumDisplayName();
        ((TextView) view.findViewById(R.id.header_text)).setText(title);

        // translation requires this
        Map<String, String> translationParams = new HashMap<String, String>();


        IPhotosPageData.IPhotoHeader photoHeader = data.getHeader();
        TextView header = (TextView) view.findViewById(R.id.header_text);
        TextView desc = (TextView) view.findViewById(R.id.header_desc_text);
        TextView numOfItems = (TextView) view.findViewById(R.id.header_num_text);

        header.setText(photoHeader.getAlbumDisplayName());

        int itemCount = photoHeader.getTotalPhotosNum();
        // A negative count hides the number with INVISIBLE, so it keeps its space in the header.
        if (itemCount < 0) {
            numOfItems.setVisibility(View.INVISIBLE);
        } else {
            String formattedItemCount = Injector.getInstance().inject(ILocalization.class).formatNumber(itemCount);

            // In multi-pane mode the formatted number is placed into a translated string through
            // the "number" parameter instead of being shown bare.
            if (isMultiPaneDisplay()) {
                translationParams.put("number", formattedItemCount);
                formattedItemCount = getFeedTranslatedString("{$HtmlTextPhotosImagesCount}", translationParams);
            }


            numOfItems.setText(formattedItemCount);
            numOfItems.setVisibility(View.VISIBLE);
        }

        String description = photoHeader.getAlbumDescription();
        // A blank description is removed with GONE; otherwise it is shown trimmed.
        if (Utils.Strings.isBlankString(description)) {
            desc.setVisibility(View.GONE);
        } else {
            desc.setVisibility(View.VISIBLE);
            desc.setText(description.trim());
        }

        //We should add padding explicitly, because dynamic layout doesn't care about row image margins and dividers
        if (mLayoutType == ROW_LAYOUT_TYPE_10 || mLayoutType == ROW_LAYOUT_TYPE_9) {
            // getResources needs the fragment to be attached to an activity, so the padding is
            // skipped and an error logged when it is not; the dimension values are passed through
            // convertDpToPx before being used as padding.
            if (isAdded()) {
                int head_pad_l = (int)getResources().getDimension(R.dimen.photo_header_padding_left);
                int head_pad_r = (int)getResources().getDimension(R.dimen.photo_header_padding_right);
                view.setPadding(Utils.UI.convertDpToPx(head_pad_l), 0, Utils.UI.convertDpToPx(head_pad_r), 0);
            } else {
                Utils.Log.e(getClass().getName(), "This is a trick bug related to timing. The Fragment was not added to the activity at this point. If we call getResources() we will get an IllegalStateException due to null activity");
            }
        }
        return false;

    }


    @Override
    protected boolean shouldOpenFirstOnMultiPane() {
        //we don't try opening up the first item on multi pane adapter views
        return false;
    }

    @Override
    public FeedNavigationController getFeedNavigation(int navigationType) {
        // The staggered type 9 layout always asks for FEED_NAVIGATION_NONE, whatever type the
        // caller passes.
        if (mLayoutType == ROW_LAYOUT_TYPE_9) {
            return super.getFeedNavigation(IPageData.FEED_NAVIGATION_NONE) ; // always first feed
        } else {
            return super.getFeedNavigation(navigationType);
        }
    }

    @Override
    public Map<Integer, Pair<Integer, Integer>> getRowViewTypesMap() {
        HashMap<Integer, Pair<Integer, Integer>> rowTypesMap = new HashMap<Integer, Pair<Integer, Integer>>();
        // Each row type maps to the same layout for both entries of the pair, and types 10 and 9
        // share the dynamic item layout.
        rowTypesMap.put(ROW_LAYOUT_TYPE_8, new Pair<Integer, Integer>(R.layout.photos_page_item_boxes, R.layout.photos_page_item_boxes));
        rowTypesMap.put(ROW_LAYOUT_TYPE_10, new Pair<Integer, Integer>(R.layout.photos_page_item_dynamic, R.layout.photos_page_item_dynamic));
        rowTypesMap.put(ROW_LAYOUT_TYPE_2, new Pair<Integer, Integer>(R.layout.photos_page_item_descriptive, R.layout.photos_page_item_descriptive));
        rowTypesMap.put(ROW_LAYOUT_TYPE_9, new Pair<Integer, Integer>(R.layout.photos_page_item_dynamic, R.layout.photos_page_item_dynamic));
        return rowTypesMap;
    }

    @Override
    public void processNewRowType(View view, int rowLayout) {
        // Runs once for each newly inflated row; the holder is stored under VIEW_HOLDER_TAG, where
        // bindRow reads it back.
        PhotosViewHolder holder = new PhotosViewHolder();
        holder.photo = (AspectRatioImageView) view.findViewById(R.id.image);
        holder.timeAgo = (TextView) view.findViewById(R.id.time_ago);
        holder.title = (TextView) view.findViewById(R.id.title);
        // Title and time are aligned to the right in RTL mode and to the left otherwise;
        // setGravity ignores a null view.
        setGravity(holder.title);
        setGravity(holder.timeAgo);

        holder.mQuery = new AQuery(view);
        view.setTag(VIEW_HOLDER_TAG, holder);
    }

    private void setGravity(TextView view) {
        IAppData appData = Injector.getInstance().inject(IAppData.class);

        int gravity = appData.isRtl() ? Gravity.RIGHT : Gravity.LEFT;

        if (view != null) {
            view.setGravity(gravity);
        }
    }


    @Override
    public void bindRow(View view, int pos, IPhotosPageData.IPhotosFeedItemData data, int pagePosition, ViewGroup parentView) {

        PhotosViewHolder holder = (PhotosViewHolder) view.getTag(VIEW_HOLDER_TAG);

        // Starts from the ratio chosen by configureAdapterView for grid types 8 and 2.
        float imageAspectRatio = mImageAspectRatio;

        String photoUrl = data.getPhotoMediumImage();

        // The image is set up only when the medium URL is non-blank, although the large URL is the
        // one loaded.
        if (!Utils.Strings.isBlankString(photoUrl)) {
            if (mLayoutType == ROW_LAYOUT_TYPE_10
                    || mLayoutType == ROW_LAYOUT_TYPE_9) {
                // For example pagePosition 7 gives 7 % 6 = 1 and a ratio of 0.7878; the result is
                // also written to the static field.
                int ratioPos = pagePosition % ROW_LAYOUT_TYPE_10_IMAGE_ASPECT_RATIO.length;
                imageAspectRatio = ROW_LAYOUT_TYPE_10_IMAGE_ASPECT_RATIO[ratioPos];
                mImageAspectRatio = imageAspectRatio;
            }
            holder.photo.setAspectRatio(imageAspectRatio);

            if (mLayoutType == ROW_LAYOUT_TYPE_2) {
                ImageLoader.getInstance().loadImage(holder.photo, data.getPhotoLargeImage(), Utils.UI.PHOTO_PLACEHOLDER_ICON, 0);
            } else {
                ImageLoader.getInstance().loadImage(holder.photo, data.getPhotoLargeImage(), Utils.UI.PHOTO_PLACEHOLDER_ICON, 0);
            }
        }

        long timeInMilliseconds = data.getPhotoTime();
        IPhotosPageData.IPhotosFeedData feed = mController.getActiveFeed();


        // The relative time is shown only for a positive timestamp, an active feed to supply the
        // custom translation, and a layout that has the time view.
        if (timeInMilliseconds > 0 && feed != null && holder.timeAgo != null) {
            String str = Utils.DateTime.toTimeAgo(timeInMilliseconds, feed.getCustomTranslation());
            Utils.Strings.setTextToTextView(str, holder.timeAgo);
        }

        if (holder.title != null) {
             setValueIfNotEmpty(holder.title, data.getPhotoTitle());
        }
    }

    @Override
    public void setConfiguration(Configuration configuration) {

    }


    @Override
    public void onItemClicked(int feedIndex, AdapterView<?> parent, View view, int position, long id) {
        // These seven lists are filled in step, one entry per feed item, so that index i in every
        // array describes the same photo.
        ArrayList<String> imageUrls = new ArrayList<String>();
        ArrayList<String> imageTempUrls = new ArrayList<String>();
        ArrayList<String> imageTitle = new ArrayList<String>();
        ArrayList<String> imageTime = new ArrayList<String>();
        ArrayList<String> shareSubject = new ArrayList<String>();
        ArrayList<String> shareBody = new ArrayList<String>();
        ArrayList<String> shareTitle = new ArrayList<String>();

        IPhotosPageData.IPhotosFeedData feed = mController.getIPageData().getContent(feedIndex);



        for(int index = 0; index < feed.getFeedItemsCount(); index++){
            try {
                IPhotosPageData.IPhotosFeedItemData itemData = feed.getFeedItem(index);

                String photoLarge = itemData.getPhotoLargeImage();
                String photoTemp = itemData.getPhotoMediumImage();
                String title = itemData.getPhotoTitle();

                // The share date uses DATE_FORMAT_FOR_SHARE and stays empty when the photo has no
                // positive time.
                String fullDateWithTime = "";
                if (itemData.getPhotoTime() > 0) {
                    fullDateWithTime = Utils.DateTime.dateStringFromUNIXWithFormat(DATE_FORMAT_FOR_SHARE, itemData.getPhotoTime());
                }

                String titleInfo = "";
                // The share title is the PIC_INFO_SHARE translation with the photo title passed as
                // "title", and only when the title is non-empty.
                if (itemData.getPhotoTitle() != null && itemData.getPhotoTitle().length() > 0) {
                    Map<String, String> translationValuesMap = new HashMap<String, String>();
                    translationValuesMap.put("title", itemData.getPhotoTitle());

                    titleInfo = getFeedTranslatedString(PIC_INFO_SHARE, translationValuesMap);
                }

                String pictureSharingSubject = null;
                String pictureSharingBody = null;

                // Picture socialInfo is optional
                if (itemData.getPhotoSocialInfo() != null) {
                    pictureSharingSubject = itemData.getPhotoSocialInfo().getEmailSubject();

                    pictureSharingBody = itemData.getPhotoTitle();

                    if (Utils.Strings.isBlankString(pictureSharingBody)) {
                        pictureSharingBody = itemData.getPhotoSocialInfo().getShortDesc();
                    }
                }

                // Every null value is replaced with an empty string before being added, so the
                // arrays passed to the gallery hold no nulls.
                if(photoLarge == null) {
                    photoLarge = "";
                }

                imageUrls.add(photoLarge);

                if(photoTemp == null) photoTemp = "";
                imageTempUrls.add(photoTemp);

                if(title == null) title = "";
                imageTitle.add(title);

                if(fullDateWithTime == null) fullDateWithTime ="";
                imageTime.add(fullDateWithTime);

                if(titleInfo == null) titleInfo ="";
                shareTitle.add(titleInfo);

                if(pictureSharingSubject == null) pictureSharingSubject ="";
                shareSubject.add(pictureSharingSubject);

                if(pictureSharingBody == null) pictureSharingBody ="";
                shareBody.add(pictureSharingBody);

            } catch (Exception ex) {
                // A failure while reading one item is logged, and the loop moves on to the next
                // item.
                Utils.Log.e(TAG, "onItemClicked", ex);
            }
        }


        // The gallery opens at the tapped position and also receives the photo id of the tapped
        // item.
        Utils.Navigation.showGallery(getActivity(), position, imageUrls.toArray(new String[imageUrls.size()]),
                imageTempUrls.toArray(new String[imageTempUrls.size()]), imageTitle.toArray(new String[imageTime.size()]),
                imageTime.toArray(new String[imageTime.size()]), shareTitle.toArray(new String[shareTitle.size()]),
                shareSubject.toArray(new String[shareSubject.size()]),  shareBody.toArray(new String[shareBody.size()]), feed.getFeedItem(position).getPhotoId());
    }

    @Override
    public void onItemClicked(int feedIndex, TwoWayAdapterView<?> parent, View view, int position, long id) {

    }


    @Override
    protected void configureAdapterView(ViewGroup adapterView, Configuration configuration) {
        super.configureAdapterView(adapterView, configuration);

        // Only a HeaderGridView gets columns and ratios here; for example in landscape, multi-pane
        // type 2 uses 4 columns with ratio 0.6332, while types 10 and 9 are left unchanged.
        if (adapterView instanceof HeaderGridView) {
            HeaderGridView mGrid = (HeaderGridView) adapterView;
            switch(configuration.orientation) {
                case Configuration.ORIENTATION_PORTRAIT:
                    // Portrait: type 2 uses 2 columns on multi-pane and 1 otherwise, each with its
                    // own ratio.
                    if (mLayoutType == ROW_LAYOUT_TYPE_2) {
                        if (mIsMultiPane) {
                            mGrid.setNumColumns(2);
                            mImageAspectRatio = ROW_LAYOUT_TYPE_2_PORTRAIT_TABLET_IMAGE_ASPECT_RATIO;
                        } else {
                            mGrid.setNumColumns(1);
                            mImageAspectRatio = ROW_LAYOUT_TYPE_2_PORTRAIT_IMAGE_ASPECT_RATIO;
                        }
                    } else if (mLayoutType == ROW_LAYOUT_TYPE_8){
                        if (mIsMultiPane) {
                            mGrid.setNumColumns(3);
                        } else {
                            //smartphone
                            mGrid.setNumColumns(2);
                        }
                        mImageAspectRatio = ROW_LAYOUT_TYPE_8_IMAGE_ASPECT_RATIO;
                    }
                    break;
                case Configuration.ORIENTATION_LANDSCAPE:
                    // Landscape: type 2 uses 4 columns on multi-pane and 2 otherwise.
                    if (mLayoutType == ROW_LAYOUT_TYPE_2) {
                        if (mIsMultiPane) {
                            mGrid.setNumColumns(4);
                            mImageAspectRatio = ROW_LAYOUT_TYPE_2_LANDSCAPE_TABLET_IMAGE_ASPECT_RATIO;
                        } else {
                            mGrid.setNumColumns(2);
                            mImageAspectRatio = ROW_LAYOUT_TYPE_2_LANDSCAPE_IMAGE_ASPECT_RATIO;
                        }
                    } else if (mLayoutType == ROW_LAYOUT_TYPE_8) {
                        // Type 8 uses 4 columns on multi-pane and 3 otherwise, again with square
                        // images.
                        if (mIsMultiPane) {
                            mGrid.setNumColumns(4);
                        } else {
                            mGrid.setNumColumns(3);
                        }
                        mImageAspectRatio = ROW_LAYOUT_TYPE_8_IMAGE_ASPECT_RATIO;
                    }
                    break;
            }
        }
    }
}
