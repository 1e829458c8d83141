/*
 * Image gallery module: setModuleData turns the meta JSON into parallel arrays of URL, title and
 * formatted time, and getView shows the URLs in a ViewPager with a dot indicator. Each page's
 * bitmap loads through AQuery. The first and last bitmaps are held by weak references, so
 * revisiting those pages can skip the load while memory allows. Page changes move the indicator to
 * the selected position.
 */
package com.zalnovio.app.fragments.nav.modules;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.zalnovio.app.R;
import com.zalnovio.app.views.CircularPagerAdapter;
import com.zalnovio.app.views.DotsPositionView;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class ModuleImages extends ModuleBase {
    /**images module keys**/
    private static final String JSON_KEY_IMAGES 	= "images";
    private static final String JSON_KEY_IMAGE_URL 	= "imageUrl";
    private static final String JSON_KEY_TITLE 		= "title";
    private static final String JSON_KEY_TIME 		= "time";
    private static final String JSON_KEY_LAYOUT 	= "layout";
    private static final String JSON_KEY_LOOP 		= "loop";
    private static final String JSON_KEY_TYPE 		= "type";

    private boolean mLayoutLoop = false;
    private int mLayoutType = 1;

    // Filled from the super constructor via setModuleData, so no field initializers here
    private String[] mImagesUrl;
    private String[] mImagesTitle;
    private String[] mImagesTime;
    /**
     * Stays 0, with the arrays null, when the JSON has no meta or no images array; getView then
     * builds zero dots and zero layouts.
     */
    private int mImagesSize;

    public ModuleImages(JSONObject moduleDataJSON) {
        super(moduleDataJSON);
    }

    @Override
    protected void setModuleData(JSONObject moduleDataJSON) {
        // Reset first so a meta without an images array leaves an empty gallery.
        mImagesSize = 0;
        if(moduleDataJSON != null) {
            JSONObject layout = moduleDataJSON.optJSONObject(JSON_KEY_LAYOUT);

            if(layout != null) {
                mLayoutLoop = layout.optBoolean(JSON_KEY_LOOP,mLayoutLoop);
                mLayoutType = layout.optInt(JSON_KEY_TYPE,mLayoutType);
            }

            JSONArray images = moduleDataJSON.optJSONArray(JSON_KEY_IMAGES);

            if(images != null){
                // Times use the device's default locale and time zone, day before month, neither
                // zero-padded.
                SimpleDateFormat dateFormat = new SimpleDateFormat("d/M/yyyy HH:mm:ss", Locale.getDefault());

                mImagesSize = images.length();

                mImagesUrl = new String[mImagesSize];
                mImagesTitle = new String[mImagesSize];
                mImagesTime = new String[mImagesSize];

                // Every position gets a slot even when its entry is missing or not an object, so
                // index i in all three arrays matches images[i]. Absent fields stay null.
                for(int i = 0; i < mImagesSize; i++){
                    JSONObject imageData;
                    String imageUrl = null, imageTitle = null, imageDate = null;

                    imageData = images.optJSONObject(i);
                    if(imageData != null) {
                        if(imageData.has(JSON_KEY_IMAGE_URL)) {
                            imageUrl = imageData.optString(JSON_KEY_IMAGE_URL,null);
                        }

                        if(imageData.has(JSON_KEY_TITLE)) {
                            imageTitle = imageData.optString(JSON_KEY_TITLE,null);
                        }

                        if(imageData.has(JSON_KEY_TIME)) {
                            long lDate = imageData.optLong(JSON_KEY_TIME,0);
                            // time holds seconds, multiplied by 1000 for Date's milliseconds, so
                            // 90 becomes 90000 ms; -1 marks no time and yields null.
                            imageDate = (lDate == -1)?null:dateFormat.format(new Date(lDate * 1000));

                        }
                    }

                    mImagesUrl[i] = imageUrl;
                    mImagesTitle[i] = imageTitle;
                    mImagesTime[i] = imageDate;
                }
            }
        }
    }

    @Override
    public View getView(final Context activityContext, ViewGroup container, boolean isRtl) {
        LayoutInflater layoutInflater = LayoutInflater.from(activityContext);

        View moduleDisplay =  layoutInflater.inflate(R.layout.module_display_images, container, false);

        final ViewPager pager = (ViewPager) moduleDisplay.findViewById(R.id.pager);
        final DotsPositionView dots = (DotsPositionView) moduleDisplay.findViewById(R.id.indicator);
        dots.setDotsCount(mImagesSize);

        int[] layouts = new int[mImagesSize];
        for (int i=0; i < mImagesSize; i++) {
            layouts[i] =  R.layout.module_display_images_item;
        }

        CircularPagerAdapter ca = new CircularPagerAdapter(pager, layouts) {

            // Weak references to the last loaded first and last bitmaps; the garbage collector may
            // clear them, and the image is then loaded again.
            protected AQuery mAq = new AQuery(activityContext);
            private WeakReference<Bitmap> mFirst = null;
            private WeakReference<Bitmap> mLast = null;

            @Override
            public void populateView(View galleryView, int index) {

                ImageView image = (ImageView)galleryView.findViewById(R.id.image);
                ProgressBar progress = (ProgressBar)galleryView.findViewById(R.id.loading);
                Bitmap bitmap = null;
                int type = GalleryCallBack.TYPE_NONE;

                if(index == 0) {
                    type = GalleryCallBack.TYPE_FIRST; // - "only first item"
                    if(mFirst != null) {
                        bitmap = mFirst.get();
                    }
                } else if (index == (this.getRealSize() - 1)) {
                    type = GalleryCallBack.TYPE_LAST; // - "only last item"
                    if(mLast != null) {
                        bitmap = mLast.get();
                    }
                }

                if (bitmap != null) {
                    image.setImageBitmap(bitmap);
                } else { // - "other items then first and last" OR "reclaimed bm for first or last item"
                    String url = mImagesUrl[index];
                    // The type tells the callback which weak reference, if any, to refresh after a
                    // successful load.
                    final BitmapAjaxCallback cb = new GalleryCallBack(progress,type);
                    cb.imageView(image).fileCache(true).url(url).animation(AQuery.FADE_IN_NETWORK);
                    mAq.id(image).image(cb);
                }

            }

            // Completion handler for one image load: it writes the result into the ImageView and
            // hides that page's progress bar.
            class GalleryCallBack extends BitmapAjaxCallback {

                public static final int TYPE_NONE = 0;
                public static final int TYPE_FIRST = 1;
                public static final int TYPE_LAST = 2;

                private View mProgress = null;
                private int mType = TYPE_NONE;

                public GalleryCallBack(View vw,int type) {
                    mProgress = vw;
                    mType = type;
                }

                @Override
                public void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) {
                    int code = status.getCode();

                    // Any status other than 200 shows the platform's delete icon instead of a
                    // bitmap, and nothing is cached.
                    if (code != 200){

                        iv.setImageResource(android.R.drawable.ic_delete);

                    } else {

                        iv.setImageBitmap(bm);

                        if(mType == TYPE_FIRST) {
                            mFirst = new WeakReference<Bitmap>(bm);
                        } else if (mType == TYPE_LAST) {
                            mLast = new WeakReference<Bitmap>(bm);
                        }
                    }

                    if (mProgress != null) {
                        mProgress.setVisibility(View.GONE);
                        // Cleared so a later callback on the same object does not touch the
                        // progress view again.
                        mProgress = null;
                    }
                }
            }
        };

        ca.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The pager's position goes to the indicator as is, with no mapping to an image
                // index.
                dots.setSelectedPosition(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // nop
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // nop
            }
        });

        pager.setAdapter(ca);
        pager.setCurrentItem(1);

        return moduleDisplay;

    }

}
