/*
 * Shows a horizontally scrolling row of channel thumbnails, each with a title, an asynchronously
 * loaded image and a frame that darkens while pressed. Construction builds one horizontal
 * LinearLayout with paddings and a tag from XML attributes and hides the view; setThumbnails fills
 * the row only for two or more channels and then shows it. Each thumbnail stores its list index as
 * a tag, and both taps and selectTab go through setSelectedTab, which moves the selected state and
 * notifies the listener. For right-to-left layouts the whole scroll view and each item are rotated
 * 180 degrees around the Y axis, mirroring the order while each item still reads normally.
 */
package com.zalnovio.app.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.zalnovio.app.R;
import com.zalnovio.app.Utils;
import com.zalnovio.app.layout.LayoutApplier;
import com.zalnovio.app.pages.data.IPageData;
import com.zalnovio.app.utils.ImageLoader;

import java.util.List;

public class ThumbnailView extends HorizontalScrollView {
	
	public static interface OnThumbnailChangedListener {
		public void onThumbnailChanged(int index);
	}
	
	private String mContainerTag = null;
	private LinearLayout mThumbnailContainer;
	private OnThumbnailChangedListener mListener;
	/**
	 * Top padding in pixels, kept so that getUpperPadding can report it in dp.
	 */
	private int upperPadding;
	
	public ThumbnailView(Context context, AttributeSet attrs) {
		super(context, attrs);
		buildContainer(context, attrs);
		
		mListener = null;
		setHorizontalFadingEdgeEnabled(false);
	}
	
	private void buildContainer(Context context, AttributeSet attrs) {
		setFillViewport(true);
		
		mThumbnailContainer = new LinearLayout(context);
		mThumbnailContainer.setOrientation(LinearLayout.HORIZONTAL);
		// Fallback paddings in raw pixels; getDimensionPixelSize returns these unchanged when the
		// attributes are not set.
		int side_padding = 7;
		upperPadding = 15 ;

		TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.ThumbnailView,
                0, 0);
		try {
			side_padding = a.getDimensionPixelSize(R.styleable.ThumbnailView_side_padding_thumbnail, side_padding);
			upperPadding = a.getDimensionPixelSize(R.styleable.ThumbnailView_upper_padding_thumbnail,upperPadding);
			mContainerTag = a.getString(R.styleable.ThumbnailView_thumbnail_tag);
		} finally {
			a.recycle();
		}
		
		if (TextUtils.isEmpty(mContainerTag)) {
			mContainerTag = "clr_tab3Bar_bg";
		}
		
		// The bottom padding is always 0; only the top and the two sides come from attributes.
		mThumbnailContainer.setPadding(side_padding, upperPadding, side_padding, 0);
				
		// Height is WRAP_CONTENT, so the row takes the height of its items.
		addView(mThumbnailContainer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		
		setVisibility(View.GONE);
		
		setContainerTag(mContainerTag);
	}
	
	public void setContainerTag(String containerTag) {
		mContainerTag = containerTag;
		mThumbnailContainer.setTag(mContainerTag);
	}
	
	public void setOnThumbnailChangedListener(OnThumbnailChangedListener listener) {
		mListener = listener;
	}
	
	public void setThumbnails(List<IPageData.IPageContent.IChannel> thumbnails, final boolean isRtl) {
		// A null list is treated as zero thumbnails.
		int thumbnailCount = (thumbnails != null)? thumbnails.size() : 0;

		// With zero or one channel the container is emptied and visibility is left as it is, so a
		// view still hidden from construction stays hidden.
		if(thumbnailCount <= 1){
			mThumbnailContainer.removeAllViews();
		}
		else if(mThumbnailContainer != null) {

			if(thumbnails!=null){
				mThumbnailContainer.removeAllViews();
				
				LayoutInflater inflater = LayoutInflater.from(getContext());
				
				for (int index = 0; index < thumbnailCount; index++) {
					renderTab(inflater, thumbnails.get(index), isRtl, index);
				}
				
				if (thumbnailCount > 0) {
					setVisibility(View.VISIBLE);
				}
			}
			
			// Runs after all items have been added and is applied to this whole view.
			LayoutApplier.getInstance().applyColors(this);

			// In RTL mode the whole strip is mirrored along the Y axis
			if (isRtl)
				setRotationY(180);
		}
	}
	

	private View renderTab(LayoutInflater inflater, IPageData.IPageContent.IChannel thumbnailChannel, final boolean rtl, final int index) {
		final View thumbnail = inflater.inflate(R.layout.page_thumbnail_item, mThumbnailContainer, false);
		if (thumbnail != null) {
			final TextView thumbnailItemText = (TextView) thumbnail.findViewById(R.id.text);
			final ImageView thumbnailItemImage = (ImageView) thumbnail.findViewById(R.id.image);
			final ImageView thumbnailItemImageFrame = (ImageView) thumbnail.findViewById(R.id.imageFrame);
			
			if (thumbnailItemText != null) {
				thumbnailItemText.setText(thumbnailChannel.getTitle());
			}
			
			
			if (thumbnailItemImage != null) {
				// The image URLs arrive through a callback; only the first URL is used, and a null
				// or empty array leaves the image view as it was inflated.
				thumbnailChannel.getImage(new IPageData.IPageContent.IChannel.ImageCallback(){
					@Override
					public void success(String[] imageUrls) {
						if (imageUrls != null && imageUrls.length > 0) {
							// Shows the placeholder icon until the network image arrives, then
							// fades it in.
							ImageLoader.getInstance().loadImage(thumbnailItemImage, imageUrls[0], Utils.UI.PHOTO_PLACEHOLDER_ICON, AQuery.FADE_IN_NETWORK);
						}
					}
				});
				
				// Darken the frame while the thumbnail is pressed
				thumbnail.setOnTouchListener(new OnTouchListener() {
			        @Override
			        public boolean onTouch(View v, MotionEvent event) {
			            // ACTION_MOVE also clears the filter, so dragging to scroll the strip
			            // removes the dark overlay at once.
			            switch (event.getAction()) {
			            case MotionEvent.ACTION_UP:
			            case MotionEvent.ACTION_MOVE:
			            case MotionEvent.ACTION_CANCEL: {
			                thumbnailItemImageFrame.clearColorFilter();
			                break;
			            }
			            case MotionEvent.ACTION_DOWN: {
			                // ARGB 0x77000000 is black at alpha 0x77 (119 of 255, about 47%), and
			                // SRC_ATOP draws it only over the frame's existing pixels.
			                thumbnailItemImageFrame.setColorFilter(0x77000000,PorterDuff.Mode.SRC_ATOP);
			                break;
			            }
			            }
			            // Returning false leaves the event unconsumed, so the click listener still
			            // fires and the tap selects the thumbnail.
			            return false;
			        }
			    });
			}
			
			// setSelectedTab matches this index tag when selectTab passes only an index.
			thumbnail.setTag(R.id.view_holder, index);
			LinearLayout.LayoutParams tabParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
			// Centres the items when their total width is less than the container's width.
			mThumbnailContainer.setGravity(Gravity.CENTER_HORIZONTAL);
			mThumbnailContainer.addView(thumbnail, tabParams);
			
			// Mirror each item back so it reads normally inside the mirrored strip
			if (rtl)
				thumbnail.setRotationY(180);
			thumbnail.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					setSelectedTab(v, index, true);
				}
			});
		}
		return thumbnail;
	}
	
	public void selectTab(int index, boolean notifyListener) {
		setSelectedTab(null, index, notifyListener);
	}
	
	private static void setSelection(View view, boolean selection) {
		if (view != null) {
			view.setSelected(selection);
			if (view instanceof ViewGroup) {
				ViewGroup group = (ViewGroup) view;
				int size = group.getChildCount();
				for (int index = 0; index < size; index++) {
					setSelection(group.getChildAt(index), selection);
				}
			}
		}
	}
	
	/**
	 * When no view is passed, the method finds the child whose index tag equals index; if none
	 * matches, thumbnail stays null and nothing changes.
	 */
	private void setSelectedTab(View thumbnail, int index, boolean notifyListener) {
		if (thumbnail == null) {
			
			Integer intObj = Integer.valueOf(index);
			for (int i = 0; i < mThumbnailContainer.getChildCount(); i++) {
				View temp = mThumbnailContainer.getChildAt(i);
				if (intObj.equals(temp.getTag(R.id.view_holder))) {
					thumbnail = temp;
					break;
				}
			}
		}
		
		// Reselecting the current thumbnail is ignored and sends no callback; otherwise selection
		// is cleared recursively from the container before the new item is marked.
		if (thumbnail != null && !thumbnail.isSelected()) {
			setSelection(mThumbnailContainer, false);
			setSelection(thumbnail, true);
			if (notifyListener && mListener != null) {
				mListener.onThumbnailChanged(index);
			}
			
		}
		
	}
	
	public int getUpperPadding(){
		// Converts the stored pixel value to dp by dividing by the display density and truncating,
		// for example 30 px at density 2.0 gives 15 and 31 px also gives 15.
		return (int) (upperPadding / getResources().getDisplayMetrics().density);
	}
}
