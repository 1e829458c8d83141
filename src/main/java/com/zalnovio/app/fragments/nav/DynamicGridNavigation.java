/*
 * Shows the fragment's pages as a scrollable grid, optionally stacked with a module view, laid out
 * from JSON presets for portrait and landscape. The constructor parses the presets. onCreateView
 * builds the views and a size listener, and applyPreset runs whenever the container size or
 * orientation changes. It picks a preset, scales its reference-size numbers to the container,
 * pushes spacing, padding and row or column counts into the grid, and hands the element geometry
 * to the adapter, which sizes each slot, icon and label. The cached previous width, height and
 * orientation make repeated identical calls do nothing, and onDestroyView resets them so a new
 * view applies again.
 */
package com.zalnovio.app.fragments.nav;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.zalnovio.app.ParseUtils;
import com.zalnovio.app.R;
import com.zalnovio.app.Utils;
import com.zalnovio.app.core.Injector;
import com.zalnovio.app.data.IAppData;
import com.zalnovio.app.fragments.nav.modules.IModule;
import com.zalnovio.app.layout.LayoutApplier;
import com.zalnovio.app.pages.data.IPageData;
import com.zalnovio.app.views.OnDrawListener;
import com.zalnovio.app.views.OnSizeChangedListener;
import com.zalnovio.app.views.SizeChangedListenerLinearLayout;
import com.zalnovio.app.views.TwoWayGridView.TwoWayAdapterView;
import com.zalnovio.app.views.TwoWayGridView.TwoWayGridView;

import java.util.List;

import org.json.JSONObject;

public class DynamicGridNavigation extends HomePageNavigationFragment {
	private final static String TAG = "DynamicGridNavigation";
	
	private View mContainer; 
	private ViewGroup mModuleContainer;
	private TwoWayGridView mGrid;
	private DynamicAdapter mAdapter;
	
	/**
	 * mIsRtl mirrors the grid and swaps padding and alignment; isSet and mAnimateAfterApplying
	 * must both be true before animateTransition runs its guarded block.
	 */
	private boolean mIsRtl = false, mAnimateAfterApplying = false, isSet = false;
	
	/**
	 * -1 matches no measured size and no orientation constant, so the first applyPreset call after
	 * creation or destroy always does its work.
	 */
	private int mPreviousWidth = -1, mPreviousHeight = -1, mPreviousOrientation = -1;
	/**
	 * Either preset may be null; landscape falls back to the portrait preset, and when the chosen
	 * one is null only a layout request happens.
	 */
	private Preset mPresetPortrait = null, mPresetLandscape = null;
	/**
	 * Used only in portrait and only when not blank, as the id of the module shown beside the
	 * grid.
	 */
	private String mModuleId = null;
	
	/**
	 * With null data both presets stay null and applyPreset then changes no grid settings.
	 */
	public DynamicGridNavigation(NavigationListener navListener, JSONObject data) {
		super(navListener);

		if (data != null) {
			JSONObject preset = null;
			preset = data.optJSONObject("portrait");
			if (preset != null) {
				mPresetPortrait = new Preset(preset);
			}
			preset = data.optJSONObject("landscape");
			if (preset != null) {
				mPresetLandscape = new Preset(preset);
			}
			mModuleId = ParseUtils.getStringValueNotNull(data, "moduleId", null);
		}
	}

	@Override
	@SuppressLint({ "NewApi", "WrongViewCast" })
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Read once per view creation and shared with the adapter, so RTL cells and the grid
		// agree.
		mIsRtl = Injector.getInstance().inject(IAppData.class).isRtl();
		

		mContainer = inflater.inflate(R.layout.navigation_dynamic_grid, container, false);
		
		// Container views skip drawing by default; this makes the container's draw run, so the
		// draw listener below is called.
		mContainer.setWillNotDraw(false); 
		mModuleContainer = (ViewGroup) mContainer.findViewById(R.id.container);
		mGrid = (TwoWayGridView) mContainer.findViewById(R.id.grid_view);
		
		mGrid.setOnItemClickListener(new TwoWayAdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(TwoWayAdapterView<?> parent, View view, int position, long id) {
				// The position is the adapter index, which is the same index into mPages.
				mNavigationListener.onPageClicked(position);
			}
		});
		
		// The adapter is backed by the mPages list from the base class rather than a copy of it.
		mAdapter = new DynamicAdapter(getActivity(), R.layout.navigation_dynamic_grid_item, R.id.title, mPages, mIsRtl);
		mGrid.setAdapter(mAdapter);
		mGrid.setClipToPadding(true);
		
		// Listeners are attached only when the root is this custom layout; otherwise presets are
		// applied only from onResume.
		if (mContainer instanceof SizeChangedListenerLinearLayout) {
			((SizeChangedListenerLinearLayout)mContainer).setOnSizeChangedListener(new OnSizeChangedListener() {
				
				@Override
				public void onSizeChanged(int w, int h) {
					// Hidden fragments skip the work; onResume applies the preset when the
					// fragment shows again.
					if (isVisible()) {
						Utils.Log.i(TAG, "OnSizeChangeListener");
						applyPreset(getResources().getConfiguration(), w, h);						
					}
				}
			});

			((SizeChangedListenerLinearLayout)mContainer).setOnDrawListener(new OnDrawListener() {
				@Override
				public void onDraw(Canvas canvas) {
					mContainer.requestLayout();
				}
			});
		}
			
		if (mIsRtl) {
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
				// Mirroring the whole grid makes items run right to left; each cell is mirrored
				// back in getView so its contents are not reversed. Before Honeycomb no mirroring
				// happens.
				mGrid.setRotationY(180);
			}
		}
		
		LayoutApplier.getInstance().applyColors(mContainer);
		return mContainer;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (mContainer instanceof SizeChangedListenerLinearLayout) {
			((SizeChangedListenerLinearLayout)mContainer).setOnSizeChangedListener(null);
			((SizeChangedListenerLinearLayout)mContainer).setOnDrawListener(null);
		}
		// Dropping the views lets the posted scroll and handler callbacks see a null grid and do
		// nothing.
		mGrid = null;
		mModuleContainer = null;
		mContainer = null;
		// Resetting the cache forces the next view to apply its preset even at an unchanged size.
		mPreviousWidth = mPreviousHeight = mPreviousOrientation = -1;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if (isVisible() && (mContainer != null)) {
			Utils.Log.i(TAG, "onResume");
			// Before the first measure these sizes are 0; applyPreset still records them, but
			// skips the animation flags, and the later real size change applies again.
			applyPreset(getResources().getConfiguration(), mContainer.getMeasuredWidth(), mContainer.getMeasuredHeight());
		}
	}
	
	@Override
	public void performAnimation() {
		Utils.Log.v(TAG, "configuring animation");
		// The guarded part of animateTransition runs only once applyPreset has also set isSet
		// after applying a positive size.
		mAnimateAfterApplying = true;
		animateTransition();
	}
	
	@Override
	protected boolean shouldHaveInfoButton() {
		return super.shouldHaveInfoButton();
	}
	
	/**
	 * Example, portrait, vertical preset, reference width 320, moduleHeight 100, container
	 * 640x1000: ratio 2.0, module 200, grid gets 640x800, and the preset's ratio becomes 640/320 =
	 * 2.
	 */
	private void applyPreset(Configuration config, int containerWidth, int containerHeight) {

		// Unchanged orientation and size skip everything, including the layout request and
		// animation.
		if ( ( mPreviousOrientation != config.orientation )
				|| ( mPreviousWidth != containerWidth )
				|| ( mPreviousHeight != containerHeight ) ) {

			mPreviousOrientation = config.orientation;
			mPreviousWidth = containerWidth;
			mPreviousHeight = containerHeight;

			Preset applier = mPresetPortrait;
			boolean isLandscapeOrientation = mPreviousOrientation == Configuration.ORIENTATION_LANDSCAPE;

			if (isLandscapeOrientation && (mPresetLandscape != null)) {
				applier = mPresetLandscape;
			}
			Utils.Log.i(TAG, "Applying preset configuration: ("+containerWidth+", "+containerHeight+") orientation: " + (isLandscapeOrientation ? "Landscape" : "Portrait"));

			if (applier != null) {
				boolean isVertical = applier.getScrollDirection() == Preset.SCROLL_TYPE_VERTICAL;
				int moduleHeight = 0;
				// Landscape, or a blank module id, keeps moduleHeight at 0, so the grid gets the
				// full height.
				if (!isLandscapeOrientation && !Utils.Strings.isBlankString(mModuleId)) {
					
					float ratio = (float)containerWidth / (float)applier.getOriginalReferenceWidth(); 
					
					if (isVertical) {
						// The vertical branch scales the module height by the width ratio with no
						// dp conversion.
						moduleHeight = (int)(applier.getModuleHeight() * ratio);
					} else {
						// Horizontal example: reference 320x480, container 640x1100, so ratio 2,
						// the grid needs 960 and 140 is left; if the converted minimum exceeds 140
						// the module is dropped to 0.
						int minHeight = applier.getModuleMinHeight();
						// A negative minimum, the default -1, falls back to the module height as
						// the minimum.
						if (minHeight < 0) {
							minHeight = applier.getModuleHeight();
						}
						minHeight = Utils.UI.convertDpToPx(minHeight);
						float screenHeight = ratio * (float)applier.getOriginalReferenceHeight();
						moduleHeight = (int)(containerHeight - screenHeight);
						if (moduleHeight < minHeight) {
							moduleHeight = 0;
						}
					}
				}
				// The preset's device height excludes the module, and in horizontal mode the
				// preset's ratio is derived from this reduced height.
				containerHeight = containerHeight - moduleHeight;
				applier.setDeviceDimensions(containerWidth, containerHeight);
				// Element, Icon and Text are inner objects that read their preset's ratio and
				// device size at call time, so the adapter sees the dimensions just set.
				mAdapter.setLandscapeOrientation(isLandscapeOrientation);
				mAdapter.setSlot(applier.getElementItem());
				mAdapter.setIcon(applier.getElementIcon());
				mAdapter.setText(applier.getElementText());
				
				int direction = applier.getScrollDirection();
				
				if (isLandscapeOrientation) {
					mGrid.setScrollDirectionLandscape(direction);
				} else {
					mGrid.setScrollDirectionPortrait(direction);
				}
				
				// One axis gets a fixed count from the preset and the other is passed -1.
				if (direction == Preset.SCROLL_TYPE_HORIZONTAL) {
					mGrid.setNumRows(applier.getRowsCount());
					mGrid.setNumColumns(-1);
				} else {
					mGrid.setNumColumns(applier.getColumnsCount());
					mGrid.setNumRows(-1);
				}
				
				mGrid.setVerticalSpacing(applier.getRowsMargin());
				mGrid.setHorizontalSpacing(applier.getColumnsMargin());
				
				// These margins are already scaled by the preset's ratio.
				int left = applier.getLeftMargin();
				int right = applier.getRightMargin();
				
				// swap left and right padding
				if (mIsRtl) {
					// Swaps without a temporary: left 10, right 30 gives left 40, then right 10,
					// then left 30.
					left = left + right;
					right = left - right;
					left = left - right;
				}
				
				mGrid.setPadding(left, applier.getTopMargin(), right, applier.getBottomMargin());
						
				// Vertical: the module gets a fixed height and the grid takes the rest by weight.
				// Horizontal: the grid gets the scaled reference height and the module fills the
				// rest. Both casts need a LinearLayout parent.
				if (isVertical) {
					LinearLayout.LayoutParams moduleLp = (LinearLayout.LayoutParams)mModuleContainer.getLayoutParams();
					moduleLp.height = moduleHeight;
					moduleLp.weight = 0;
					
					LinearLayout.LayoutParams gridLp = (LinearLayout.LayoutParams)mGrid.getLayoutParams();
					gridLp.weight = 1;
					gridLp.height = ViewGroup.LayoutParams.MATCH_PARENT;

				} else {
					LinearLayout.LayoutParams gridLp = (LinearLayout.LayoutParams)mGrid.getLayoutParams();
					// In horizontal mode the ratio is device height over reference height, so this
					// is the grid's available height, e.g. 480 * (960/480) = 960.
					gridLp.height = applier.getReferenceHeight();
					gridLp.weight = 0;

					LinearLayout.LayoutParams moduleLp = (LinearLayout.LayoutParams)mModuleContainer.getLayoutParams();
					moduleLp.weight = 1;
					moduleLp.height = ViewGroup.LayoutParams.MATCH_PARENT;
				}
				
				// The module view is rebuilt only for a positive height; old children are removed
				// before the new one is added.
				if (moduleHeight > 0) {
					IModule module = Injector.getInstance().inject(IAppData.class).getModuleByID(mModuleId);
					if (module != null) {
						View view = module.getView(getActivity(), mModuleContainer, mIsRtl);
						mModuleContainer.removeAllViews();
						mModuleContainer.addView(view);
					}
				}
			}
			
			if (mContainer != null) {
				mContainer.requestLayout();
			}
			// Zero sizes from an unmeasured container do not arm the animation flags.
			if (containerWidth > 0 && containerHeight > 0) {
				Utils.Log.v(TAG, "running animation");
				isSet = true;
				mAnimateAfterApplying = true;
				animateTransition();
			}
		}
	}
	
	/**
	 * The guarded block clears both flags at once, so it runs once per arming. Whatever the flags,
	 * the method always posts a scroll back to the first item.
	 */
	private void animateTransition() {
		Utils.Log.v(TAG, "animate Transition: isSet - " + isSet + " animateAfterApplying - " + mAnimateAfterApplying);
		if (mAnimateAfterApplying && isSet) {
			isSet = false;
			mAnimateAfterApplying = false;
			
			Handler handler = new Handler(mGrid.getHandler().getLooper(), new Handler.Callback() {
				
				@Override
				public boolean handleMessage(Message msg) {
					if (mGrid != null) {
						switch (msg.what) {
						case 0: {
							// Message 0 jumps to the last item and message 1 smooth-scrolls back
							// to the first at 200 per item.
							mGrid.setSelection(mGrid.getAdapter().getCount() - 1);
							break;
						}
						case 1: {
							mGrid.smoothScrollToPositionWithScrollPerItem(0, 200);
							break;
						}
						default:
							break;
						}
					}
					return false;
				}
			});
		}
		// new Handler() uses the calling thread's looper; a zero delay makes the scroll run after
		// the current message, after the layout request above has been queued.
		Handler loo = new Handler();
			loo.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (mGrid != null) {
						mGrid.smoothScrollToPositionWithScrollPerItem(0, 0);
					}
				}
			}, 0);
	}

	/**
	 * Holds preset values in reference-size units, and its getters scale them by mRatio once
	 * setDeviceDimensions has run. Vertical presets scale by device width over reference width,
	 * and horizontal presets by device height over reference height.
	 */
	private static class Preset {

		public static final int SCROLL_TYPE_VERTICAL = 0;
		public static final int SCROLL_TYPE_HORIZONTAL = 1;
		
		private int mModuleHeight = -1;
		private int mModuleMinHeight = -1;
		
		private int mId = -1;
		
		private int mScrollType = SCROLL_TYPE_VERTICAL;
		
		private int mColumns = -1;
		private int mRows = -1;
		
		private int mMarginRows;
		private int mMarginColumns;
		private int mMarginLeft;
		private int mMarginTop;
		private int mMarginRight;
		private int mMarginBottom;
		
		/**
		 * Defaults used when the JSON has no reference object.
		 */
		private int mReferenceSizeWidth = 320;
		private int mReferenceSizeHeight = 480;
		
		private int mDeviceWidth = -1;
		private int mDeviceHeight = -1;

		/**
		 * Until setDeviceDimensions runs, every scaled getter returns raw reference values.
		 */
		private double mRatio = 1.0;

		private Element mItem;
		private Icon mIcon;
		private Text mText;
		
		/**
		 * Without a preset object, mItem, mIcon and mText stay null and all the defaults remain.
		 */
		public Preset(JSONObject data) {
			mModuleHeight = data.optInt("moduleHeight", mModuleHeight);
			mModuleMinHeight = data.optInt("moduleMinHeight", mModuleMinHeight); 
			
			JSONObject presetJson = data.optJSONObject("preset");
			if (presetJson != null) {
				mId = presetJson.optInt("id", mId);
				String scroll = ParseUtils.getStringValueNotNull(presetJson, "scroll", null);
				if (scroll != null) {
					// Scroll strings other than vertical or horizontal keep the vertical default.
					if ("vertical".equalsIgnoreCase(scroll)) {
						mScrollType = SCROLL_TYPE_VERTICAL;
					} else if ("horizontal".equalsIgnoreCase(scroll)) {
						mScrollType = SCROLL_TYPE_HORIZONTAL;
					}
				}
				mColumns = presetJson.optInt("columns", mColumns);
				mRows = presetJson.optInt("rows", mRows);
				
				JSONObject section = presetJson.optJSONObject("reference");
				if (section != null) {
					mReferenceSizeWidth = section.optInt("w", mReferenceSizeWidth);
					mReferenceSizeHeight = section.optInt("h", mReferenceSizeHeight);
				}
				
				section = presetJson.optJSONObject("margins");
				if (section != null) {
					mMarginRows = section.optInt("rows", mMarginRows);
					mMarginColumns = section.optInt("cols", mMarginColumns);
					mMarginLeft = section.optInt("left", mMarginLeft);
					mMarginTop = section.optInt("top", mMarginTop);
					mMarginRight = section.optInt("right", mMarginRight);
					mMarginBottom = section.optInt("bottom", mMarginBottom);
				}
				
				// The slot size is read from the preset object itself, under size or box.
				mItem = new Element(presetJson);

				section = presetJson.optJSONObject("elements");
				if (section != null) {
					JSONObject element = section.optJSONObject("icon");
					if (element != null) {
						mIcon = new Icon(element);
					}
					element = section.optJSONObject("text");
					if (element != null) {
						mText = new Text(element);
					}
				}
			}
		}
		
		/**
		 * Example: vertical, reference width 320, width 640 gives ratio 2.0; height is stored but
		 * does not affect the ratio.
		 */
		public void setDeviceDimensions(int width, int height) {
			mDeviceWidth = width;
			mDeviceHeight = height;
			
			if (mScrollType == SCROLL_TYPE_VERTICAL) {
				mRatio = (double)mDeviceWidth / (double)mReferenceSizeWidth;
			} else if (SCROLL_TYPE_HORIZONTAL == mScrollType) {
				mRatio = (double)mDeviceHeight / (double)mReferenceSizeHeight;
			}

		}
		
		public double getRatio() {
			return mRatio;
		}
		
		public Element getElementItem() {
			return mItem;
		}
		
		public Icon getElementIcon() {
			return mIcon;
		}
		
		public Text getElementText() {
			return mText;
		}
		
		public int getScrollDirection() {
			return mScrollType;
		}
		
		public int getColumnsCount() {
			return mColumns;
		}
		
		public int getRowsCount() {
			return mRows;
		}

		public int getModuleHeight() {
			return mModuleHeight;
		}
		
		public int getModuleMinHeight() {
			return mModuleMinHeight;
		}
		
		public int getColumnsMargin() {
			// The cast truncates toward zero: margin 5 at ratio 1.5 gives 7.
			return (int)(mMarginColumns * getRatio());
		}
		
		public int getRowsMargin() {
			return (int)(mMarginRows * getRatio());
		}
		
		public int getLeftMargin() {
			return (int)(mMarginLeft * getRatio());
		}
		
		public int getTopMargin() {
			return (int)(mMarginTop * getRatio());
		}
		
		public int getRightMargin() {
			return (int)(mMarginRight * getRatio());
		}
		
		public int getBottomMargin() {
			return (int)(mMarginBottom * getRatio());
		}
		
		public int getReferenceHeight() {
			return (int)(mReferenceSizeHeight * getRatio());
		}
		
		public int getOriginalReferenceWidth() {
			return mReferenceSizeWidth;
		}
		
		public int getOriginalReferenceHeight() {
			return mReferenceSizeHeight;
		}
		
		/**
		 * Its size is read from size, or from box when size is absent; missing values stay 0.
		 */
		private class Element {
			protected int mHeight = 0, mWidth = 0;
			private int mRadius = 0;
			
			protected Element(JSONObject data) {
				JSONObject size = data.optJSONObject("size");
				if (size == null ) {
					size = data.optJSONObject("box");
				}
				if (size != null) {
					mWidth = size.optInt("w", mWidth);
					mHeight = size.optInt("h", mHeight);
					mRadius = size.optInt("radius", mRadius);
				}
			}
			
			public int getRadius() {
				return (int)(mRadius * getRatio());
			}
			
			public int getHeight() {
				// Horizontal slots share the height evenly across rows: height 800, 3 rows, ratio
				// 800/480, row margin 10 scaled to 16, no top or bottom margin gives (800 - 32) /
				// 3 = 256.
				if (SCROLL_TYPE_HORIZONTAL == mScrollType) {
					return (mDeviceHeight - getRowsMargin() * (mRows - 1) - getTopMargin() - getBottomMargin()) / mRows;
				} else {
					return (int)(mHeight * getRatio());
				}
			}
			
			public int getWidth() {
				// Vertical slots share the width evenly across columns: width 640, ratio 2, 3
				// columns, column margin 5 scaled to 10, side margins 8 scaled to 16 each gives
				// (640 - 20 - 32) / 3 = 196.
				if (mScrollType == SCROLL_TYPE_VERTICAL) {
					return (mDeviceWidth - getColumnsMargin() * (mColumns - 1) - getLeftMargin() - getRightMargin()) / mColumns;
				} else {
					return (int)(mWidth * getRatio());
				}
			}
		}
		
		/**
		 * Icons always scale their own size by the ratio instead of filling the slot, and read a
		 * left and top offset from box.
		 */
		private class Icon extends Element {
			private int mTop = 0, mLeft = 0;

			protected Icon(JSONObject data) {
				super(data);
				JSONObject position = data.optJSONObject("box");
				if (position != null) {
					mLeft = position.optInt("left", mLeft);
					mTop = position.optInt("top", mTop);
				}
			}
			
			public int getTop() {
				return (int)(mTop * getRatio());
			}
			
			public int getLeft() {
				return (int)(mLeft * getRatio());
			}
			
			@Override
			public int getWidth() {
				return (int)(mWidth * getRatio());
			}
			
			@Override
			public int getHeight() {
				return (int)(mHeight * getRatio());
			}
		}
		
		/**
		 * Text inherits the icon's size and offset; any align value other than left or right keeps
		 * center.
		 */
		private class Text extends Icon {
			public static final int ALIGN_LEFT = 0;
			public static final int ALIGN_CENTER = 1;
			public static final int ALIGN_RIGHT = 2;
			
			public static final String VALUE_TEXT_ALIGN_LEFT = "left";
			public static final String VALUE_TEXT_ALIGN_RIGHT = "right";
			
			private int mFontSize, mLineHeight;
			private int mAlign = ALIGN_CENTER;
			
			protected Text(JSONObject data) {
				super(data);
				
				String alignment = ParseUtils.getStringValueNotNull(data, "align", null);
				if (!Utils.Strings.isBlankString(alignment)) {
					if (VALUE_TEXT_ALIGN_RIGHT.equalsIgnoreCase(alignment)) {
						mAlign = ALIGN_RIGHT;
					} else if (VALUE_TEXT_ALIGN_LEFT.equalsIgnoreCase(alignment)) {
						mAlign = ALIGN_LEFT;
					}
				}
				
				JSONObject font = data.optJSONObject("font");
				if (font != null) {
					// The font size is not scaled by the ratio; the adapter applies it in dp.
					mFontSize = font.optInt("size", mFontSize);
					mLineHeight = font.optInt("lineHeight", mLineHeight);
				}
			}
			
			public int getTextAlignment() {
				return mAlign;
			}
			
			public int getFontSize() {
				return mFontSize;
			}
		}
		
	}
	
	private static class DynamicAdapter extends ArrayAdapter<IPageData> {

		/**
		 * Space-separated tokens kept as the views' plain tags; buildRoundEdges adds a radius
		 * token, and a change in any tag makes getView reapply colors.
		 */
		private static final String TAG_SLOT = "clr_dynamicGrid_slot_bg clr_dynamicGrid_slot_brdr";
		private static final String TAG_TEXT = "clr_dynamicGrid_slot_text_bg clr_dynamicGrid_slot_text_brdr clr_dynamicGrid_slot_text_hdlTxt";
		private static final String TAG_ICON = "clr_dynamicGrid_slot_icon_bg clr_dynamicGrid_slot_icon_brdr";
		
		private boolean mIsLandscapeOrientation, mIsRtl;
		private Preset.Element mViewSlot;
		private Preset.Icon mViewIcon;
		private Preset.Text mViewText;

		public DynamicAdapter(Context context, int resource, int textViewResourceId, List<IPageData> objects, boolean isRtl) {
			super(context, resource, textViewResourceId, objects);
			mIsRtl = isRtl;
		}

		public void setLandscapeOrientation(boolean isLandscape) {
			mIsLandscapeOrientation = isLandscape;
		}

		public void setSlot(Preset.Element slot) {
			mViewSlot = slot;
		}

		public void setIcon(Preset.Icon icon) {
			mViewIcon = icon;
		}

		public void setText(Preset.Text text) {
			mViewText = text;
		}

		/**
		 * Keying the view type on orientation stops cells built for one orientation from being
		 * reused in the other.
		 */
		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			return (mIsLandscapeOrientation ? 0 : 1);
		}

		/**
		 * Example: radius 4 at ratio 2 appends round_edges_8_8_8_8; a null config returns the base
		 * tag unchanged.
		 */
		private String buildRoundEdges(String baseTag, Preset.Element conf) {
			if ((baseTag != null) && (conf != null)) {
				StringBuilder builder = new StringBuilder(baseTag);
				builder.append(" ");
				builder.append("round_edges_").append(conf.getRadius()).append("_");
				builder.append(conf.getRadius()).append("_");
				builder.append(conf.getRadius()).append("_");
				builder.append(conf.getRadius());
				baseTag = builder.toString();
			}
			return baseTag;
		}

		@SuppressLint("NewApi")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View row = convertView;
			ViewHolder holder = null;

			if (row == null) {
				// The superclass inflates the item layout and fills the title view from the item's
				// toString, which the label code below then replaces.
				row = super.getView(position, null, parent);
				holder = new ViewHolder();
				holder.rootView = row;
				holder.imageView = (ImageView) row.findViewById(R.id.icon);
				holder.textView = (TextView) row.findViewById(R.id.title);
				// The holder uses a keyed tag so the plain tag stays free for the color tokens.
				row.setTag(R.id.view_holder, holder);
				
				if (mIsRtl) {
					if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
						// Undoes the grid's mirroring for this cell.
						row.setRotationY(180);
					}
				}
			} else {
				holder = (ViewHolder) row.getTag(R.id.view_holder);
			}

			IPageData item = getItem(position);

			// Icon image
			new AQuery(holder.imageView).image(Utils.UI.getIconUrl(Utils.GRID_PLACEMENT, item.getIcon()));

			if (Utils.Strings.isBlankString(item.getLabel())) {
				holder.textView.setVisibility(View.GONE);
			} else {
				holder.textView.setText(item.getLabel());
				holder.textView.setVisibility(View.VISIBLE);				
			}
			
			// A failure while sizing is logged and the cell is still returned with whatever params
			// were already set.
			try {
				configureViewSlot(holder.rootView, mViewSlot);
				configureViewIcon(holder.imageView, mViewIcon, mIsRtl, mViewSlot.getWidth());
				configureViewText(holder.textView, mViewText, mIsRtl, mViewSlot.getWidth());

			} catch (Exception e) {

				Utils.Log.e(TAG,"Failed to lay out a grid item", e);
			}
			
			// A first pass has null previous tags, and equalsIgnoreCase(null) is false, so colors
			// are always applied to a new cell.
			boolean reapply = false;
			String previousTag = (String) holder.rootView.getTag();
			holder.rootView.setTag(buildRoundEdges(TAG_SLOT, mViewSlot));
			if (!((String) holder.rootView.getTag()).equalsIgnoreCase(previousTag)) {
				reapply = true;
			}
			previousTag = (String) holder.imageView.getTag();
			holder.imageView.setTag(buildRoundEdges(TAG_ICON, mViewIcon));
			if (!reapply && !((String) holder.imageView.getTag()).equalsIgnoreCase(previousTag)) {
				reapply = true;
			}
			previousTag = (String) holder.textView.getTag();
			holder.textView.setTag(buildRoundEdges(TAG_TEXT, mViewText));
			if (!reapply && !((String) holder.textView.getTag()).equalsIgnoreCase(previousTag)) {
				reapply = true;
			}
			if (reapply) {
				// Backgrounds are cleared so applyColors rebuilds them from the new tags.
				holder.rootView.setBackgroundDrawable(null);
				holder.imageView.setBackgroundDrawable(null);
				holder.textView.setBackgroundDrawable(null);
				LayoutApplier.getInstance().applyColors(row);
			}

			return row;
		}

		/**
		 * The view's existing params are changed in place; null view or config returns null and
		 * changes nothing.
		 */
		private static ViewGroup.LayoutParams configureViewSlot(View view, Preset.Element conf) {

			ViewGroup.LayoutParams lp = null;

			if ((view != null) && (conf != null)) {
				lp = view.getLayoutParams();

				lp.width = conf.getWidth();
				lp.height = conf.getHeight();
			}

			return lp;
		}

		/**
		 * Offsets are set only inside a FrameLayout parent; otherwise, or with no config, the view
		 * is hidden. RTL example: parent 196, width 48, left 10 gives left margin 196 - 58 = 138.
		 */
		private static ViewGroup.LayoutParams configureViewIcon(View view, Preset.Icon conf, boolean isRtl, int parentWidth) {
			ViewGroup.LayoutParams lp = configureViewSlot(view, conf);

			if ((lp != null) && (lp instanceof FrameLayout.LayoutParams)) {
				FrameLayout.LayoutParams flp = (FrameLayout.LayoutParams) lp;
				flp.topMargin = conf.getTop();
				flp.leftMargin = (isRtl ? parentWidth - (lp.width + conf.getLeft()) : conf.getLeft());
			} else if (view != null) {
				view.setVisibility(View.GONE);
			}

			return lp;
		}

		/**
		 * Sizing and positioning go through configureViewIcon, so a label with no config or
		 * outside a FrameLayout is hidden as well.
		 */
		private static ViewGroup.LayoutParams configureViewText(View view, Preset.Text conf, boolean isRtl, int parentWidth) {

			ViewGroup.LayoutParams lp = configureViewIcon(view, conf, isRtl, parentWidth);

			if ((lp != null) && (view instanceof TextView)) {
				TextView text = (TextView) view;
				text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, conf.getFontSize());

				int gravity = Gravity.CENTER;
				// In RTL, left and right alignments swap, matching the mirrored left offset in
				// configureViewIcon.
				if (conf.getTextAlignment() != Preset.Text.ALIGN_CENTER) {
					if (conf.getTextAlignment() == Preset.Text.ALIGN_RIGHT) {
						gravity = isRtl ? Gravity.LEFT : Gravity.RIGHT;
					} else if (conf.getTextAlignment() == Preset.Text.ALIGN_LEFT) {
						gravity = isRtl ? Gravity.RIGHT : Gravity.LEFT;
					}
				}
				text.setGravity(gravity);
			}

			return lp;
		}

		private static class ViewHolder {
			private ImageView imageView;
			private View rootView;
			private TextView textView;
		}
	}
}
