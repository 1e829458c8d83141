/*
 * Builds an action-bar-style header inside a container and keeps its views in a HeaderViewHolder,
 * so height and image width can be applied again when orientation changes. setHeader reads the app
 * header settings, chooses an RTL or LTR layout, and fills the title as text, as a remotely loaded
 * image, or leaves it hidden, depending on the header type. Both display modes go through
 * setPageTitleDisplay, which assigns the holder fields that setTitleVisible, setHeaderImageWidth
 * and configureHeaderHeight read later. configureHeaderHeight is public so it can be run again
 * with a new Configuration.
 */
package com.zalnovio.app.pages.map;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.zalnovio.app.R;
import com.zalnovio.app.Utils;
import com.zalnovio.app.core.Injector;
import com.zalnovio.app.data.IAppData;
import com.zalnovio.app.layout.LayoutApplier;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

public final class MapDisplayUtils {

    /**
     * Key strings for a page title and for one point's title, address and coordinates.
     */
    public static final String PAGE_TITLE = "page_title";

    public static final String POINT_TITLE_KEY = "title_key";
    public static final String POINT_ADDRESS_KEY = "address_key";
    public static final String POINT_KEY_LAT = "location_lat";
    public static final String POINT_KEY_LON = "location_lon";
    
    /**
     * Divisor between E6 integer coordinates and degrees, e.g. 32085300 / 1e6 = 32.0853.
     */
    public static final double MAP_SCALE = 1e6;

    private static final float HEADER_TEXT_SIZE = 20.0f;

    /**
     * This class will hold the different view items of the header so they can be updated according to orientation
     */
    public static class HeaderViewHolder {
        private View mRoot;
        private View mBackArea;
        private ImageView mBackIcon;
        private TextView mPageTitle;
        private View mAppIcon;
        private View mTitleView;

        /**
         * Read once in setHeader; it picks the layout variant, the back icon and the title
         * gravity.
         */
        private boolean mIsRtl;

        /**
         * Optional back handler; while it is null, a tap on the back area sends a synthesized back
         * key instead.
         */
        private View.OnClickListener mOnBackListener;


        public View getRootView() {
            return mRoot;
        }

        public void setOnBackClickListener(View.OnClickListener onBackListener) {
            mOnBackListener = onBackListener;
        }
    }

    /**
     * Initializes the header for a given container view, and return an holder object for the different components of the header
     * @param container - The container view in which the header should be added
     * @return An object containing the different views of the header action
     */
    public static HeaderViewHolder setHeader(ViewGroup container, String pageTitle) {
        final HeaderViewHolder viewHolder = new HeaderViewHolder();
        final Context context = container.getContext();
        IAppData appData = Injector.getInstance().inject(IAppData.class);
        IAppData.IHeader appHeader = appData.getApplicationHeader();
        viewHolder.mIsRtl = appData.isRtl();
        // With attachToRoot true, inflate returns the container itself, so mRoot is the container
        // and later lookups and the height change act on it.
        viewHolder.mRoot = LayoutInflater.from(context).inflate(R.layout.header_action, container, true);
        ViewStub stub = (ViewStub)viewHolder.mRoot.findViewById(R.id.stub);
        // The stub is replaced by the RTL or LTR variant before any of its views are looked up, so
        // the finds below see the chosen layout.
        stub.setLayoutResource(viewHolder.mIsRtl ? R.layout.header_action_rtl : R.layout.header_action_ltr);
        stub.inflate();
        AQuery aq = new AQuery(viewHolder.mRoot);
        AQuery headerLabel = aq.find(R.id.header_text);
        AQuery headerImage = aq.find(R.id.header_img);
        final View titleView;
        viewHolder.mRoot.findViewById(R.id.actions_container).setVisibility(View.GONE);
        // Type 0 shows the header text at 20 units, type 1 shows a loaded image, and any other
        // value hides both while keeping the hidden label as titleView.
        switch (appHeader.getType()) {
            // Text header
            case 0:
                headerImage.gone();
                titleView = headerLabel.visible().text(appHeader.getContent()).textSize(HEADER_TEXT_SIZE).getView();
                break;

            // Image header
            case 1:
                headerLabel.gone();
                headerImage.visible();
                titleView = headerImage.getView();
                final ImageView headerIv = headerImage.getImageView();
                // The image loads asynchronously, so this callback can run after setHeader has
                // returned.
                ImageLoader.getInstance().loadImage(context, appHeader.getImageUrl(), new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(Bitmap loadedImage) {
                        if (loadedImage != null) {
                            Resources res = headerIv.getResources();
                            int portraitHeight = res.getDimensionPixelSize(R.dimen.action_bar_height_portrait);
                            // Scales the bitmap to the portrait bar height; -1 is passed through
                            // to Utils.Images.scaleImage as the width argument.
                            Bitmap scaledImage = Utils.Images.scaleImage(loadedImage, -1, portraitHeight, true);
                            headerIv.setImageBitmap(scaledImage);

                            // Sizes the image view now that it has a drawable; if mTitleView were
                            // still null, the instanceof test would fail and nothing would change.
                            setHeaderImageWidth(res.getConfiguration(), viewHolder);
                        }
                    }
                });
                break;
            default:
                headerImage.gone();
                titleView = headerLabel.gone().getView();
        }

        // Display 1 shows the page title with the app icon beside the back icon; any other value
        // uses setAppHeaderDisplay.
        switch (appHeader.getDisplay()) {
            // Page title display
            case 1:
                setPageTitleDisplay(viewHolder, titleView);
                setPageTitle(viewHolder, pageTitle);
                break;
            default:
                setAppHeaderDisplay(viewHolder, titleView);
                break;
        }

        // mTitleView is assigned by setPageTitleDisplay, which both display branches call, so it
        // is set before this line.
        configureHeaderHeight(viewHolder, viewHolder.mTitleView.getResources().getConfiguration());
        LayoutApplier.getInstance().applyColors(container);

        return viewHolder;
    }

    /**
     * Sets the title image view's width from the image and the current orientation
     * @param configuration - Current configuration
     * @param viewHolder - The header view holder
     */
    private static void setHeaderImageWidth(Configuration configuration, HeaderViewHolder viewHolder) {
        // Only an image title gets an explicit width; a text title keeps its own layout params.
        if (viewHolder.mTitleView instanceof ImageView) {
            Rect display = new Rect();
            viewHolder.mRoot.getWindowVisibleDisplayFrame(display);
            // Uses the visible window width until a drawable exists, and the drawable's intrinsic
            // width after that.
            int imageWidth = display.width();
            Drawable headerImage = ((ImageView)viewHolder.mTitleView).getDrawable();
            if (headerImage != null) {
                imageWidth = headerImage.getIntrinsicWidth();
            }
            float ratio = 1.0f;
            if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                Resources res = viewHolder.mTitleView.getResources();
                // In landscape the width scales with the bar height: a portrait bar of 56 px, a
                // landscape bar of 48 px and an image 300 px wide give (int)(300 × 48 / 56) = 257
                // px.
                ratio = (float)res.getDimensionPixelSize(R.dimen.action_bar_height_landscape) / (float)res.getDimensionPixelSize(R.dimen.action_bar_height_portrait);
            }
            viewHolder.mTitleView.getLayoutParams().width = (int)(imageWidth * ratio);
        }
    }

    /**
     * Will set the header to page title mode. The app icon will be in the back area with a back icon.
     */
    private static void setPageTitleDisplay(final HeaderViewHolder viewHolder, View titleView) {
        // The spinner and description are hidden in every header built here.
        viewHolder.mRoot.findViewById(R.id.spinner_icon).setVisibility(View.GONE);
        viewHolder.mRoot.findViewById(R.id.description).setVisibility(View.GONE);

        viewHolder.mTitleView = titleView;
        viewHolder.mBackArea = viewHolder.mRoot.findViewById(R.id.back_area);
        viewHolder.mPageTitle = (TextView)viewHolder.mRoot.findViewById(R.id.title);

        viewHolder.mBackIcon = (ImageView)viewHolder.mBackArea.findViewById(R.id.back_icon);
        viewHolder.mBackIcon.setImageResource(viewHolder.mIsRtl ? R.drawable.ic_action_back_rtl : R.drawable.ic_action_back_ltr);

        viewHolder.mAppIcon = viewHolder.mBackArea.findViewById(R.id.icon);
        AQuery iconLoader = new AQuery(viewHolder.mAppIcon);
        // Loads the app icon URL, with the drawable named "icon" as fallback; getIdentifier
        // returns 0 if no such drawable exists. The callback sets only non-null bitmaps.
        iconLoader.image(Injector.getInstance().inject(IAppData.class).getApplicationIcon(), true, true, 0,
        		viewHolder.mRoot.getResources().getIdentifier("icon", "drawable", viewHolder.mRoot.getContext().getPackageName()),
                new BitmapAjaxCallback() {
                    @Override
                    protected void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) {
                        if (bm != null) {
                            iv.setImageBitmap(bm);
                        }
                    }
                });

        viewHolder.mBackArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (viewHolder.mOnBackListener != null) {
                    viewHolder.mOnBackListener.onClick(view);
                } else {
                    // Sends a full back-key press, down then up, through the view tree, as a
                    // hardware back press would.
                    view.dispatchKeyEventPreIme(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                    view.dispatchKeyEventPreIme(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                }
            }
        });
    }

    private static void setTitleVisible(HeaderViewHolder viewHolder, boolean isVisible) {
        // The title view and the pair of app icon and page title always get opposite visibility:
        // one side VISIBLE, the other GONE.
        int titleViewVisibility = isVisible ? View.VISIBLE : View.GONE;
        int otherViewVisibility = isVisible ? View.GONE : View.VISIBLE;
        viewHolder.mTitleView.setVisibility(titleViewVisibility);
        viewHolder.mAppIcon.setVisibility(otherViewVisibility);
        viewHolder.mPageTitle.setVisibility(otherViewVisibility);
    }

    private static void setPageTitle(HeaderViewHolder viewHolder, String pageName) {
        setTitleVisible(viewHolder, false);
        // A null name keeps the text the layout already had.
        if (pageName != null) {
            viewHolder.mPageTitle.setText(pageName);
        }
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)viewHolder.mPageTitle.getLayoutParams();
        // Places the page title on the start side (right for RTL, left for LTR) and centres it
        // vertically.
        params.gravity = (viewHolder.mIsRtl ? Gravity.RIGHT : Gravity.LEFT) | Gravity.CENTER_VERTICAL;

        viewHolder.mBackArea.setClickable(true);
    }

    /**
     * Will set the header to app header mode, with the app icon hidden.
     */
    private static void setAppHeaderDisplay(HeaderViewHolder viewHolder, View titleView) {
        // Reuses the page-title wiring and then hides the app icon; on this path setTitleVisible
        // is not called, so the title view keeps the visibility set by the type switch.
        setPageTitleDisplay(viewHolder, titleView);

        // Hide the app icon and align the page title to the start side
        viewHolder.mAppIcon.setVisibility(View.GONE);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)viewHolder.mPageTitle.getLayoutParams();
        params.gravity = (viewHolder.mIsRtl ? Gravity.RIGHT : Gravity.LEFT) | Gravity.CENTER_VERTICAL;
    }


    public static void configureHeaderHeight(HeaderViewHolder viewHolder, Configuration config) {
        // Does nothing when the holder or its root is missing.
        if (viewHolder != null && viewHolder.mRoot != null) {
            int sizeResId;
            if (Configuration.ORIENTATION_LANDSCAPE == config.orientation) {
                sizeResId = R.dimen.action_bar_height_landscape;
            } else {
                sizeResId = R.dimen.action_bar_height_portrait;
            }
            // Sets the pixel height from the dimen for the given orientation, then applies the
            // image width again with the same configuration.
            viewHolder.mRoot.getLayoutParams().height = viewHolder.mRoot.getResources().getDimensionPixelSize(sizeResId);
            setHeaderImageWidth(config, viewHolder);
        }
    }
}
