/*
 * Shows a swipeable pager of remote images with a title and time for the current one, plus next,
 * back, close, slideshow and share buttons. The host calls refresh with a Bundle of string arrays
 * keyed by the KEY_ constants. Those arrays live in fields that the inner adapter, the page
 * listener and the share handler all index by pager position, so titles and times need an entry
 * for every image index. refresh needs the views built in onCreateView, and onAttach needs a host
 * that implements PhotoGalleryFragListener. Sharing writes the shown bitmap to a PNG and opens a
 * chooser.
 */
package com.zalnovio.app.gallery;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.zalnovio.app.ILocalization;
import com.zalnovio.app.R;
import com.zalnovio.app.Utils;
import com.zalnovio.app.core.Injector;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The fragment of photo gallery containing the image views of the given image
 * 
 */
public class PhotoGalleryFragment extends Fragment {

	/**
	 * Bundle keys read by refresh; each maps to a String array, except KEY_SELECTED_IMAGE_INDEX,
	 * which maps to an int that defaults to 0.
	 */
	public static final String KEY_TITLES_ARR = "Titles";
	public static final String KEY_IMAGE_URLS = "ImageUrls";
	public static final String KEY_IMAGE_TEMP_URLS = "ImageTempUrls";
	public static final String KEY_SHARE_INFO_TITLES = "ShareInfoTitles";
	public static final String KEY_SHARE_INFO_SUBJECTS = "ShareInfoSubjects";
	public static final String KEY_SHARE_INFO_TEXTS = "ShareInfoTexts";
	public static final String KEY_SELECTED_IMAGE_INDEX = "SelectedImageIndex";
	public static final String KEY_TIMES_ARR = "TimesArr";

	private String[] mTitles;
	private String[] mImageUrls;
	private String[] mImageTempUrls;
	private String[] mShareInfoTitles;
	private String[] mShareInfoSubjects;
	private String[] mShareInfoTexts;
	private String[] mTimesArr;
	private TouchViewPager mPager;
	private ImageView mShareButton;
	/**
	 * Created in onAttach from the host activity; it loads page images and looks up cached temp
	 * images.
	 */
	protected AQuery aq;
	private TextView mImageTitle;
	private TextView mImageDate;
	/**
	 * Holds the timer from the latest press of play so cancelTimer can stop it; null until play is
	 * first pressed.
	 */
	private Timer mSlideshowTimer;

	/**
	 * Host callback for the close button; onAttach casts the host activity to it, so a host that
	 * does not implement it fails there with ClassCastException.
	 */
	public interface PhotoGalleryFragListener {
		public void onCloseClicked();
	}

	PhotoGalleryFragListener mPhotoGalleryFragListener;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.photo_gallery, container, false);

		mShareButton = (ImageView) view
				.findViewById(R.id.photo_gallery_share_button);
		// Stays hidden until the load callback of some page reports status 200.
		mShareButton.setVisibility(View.INVISIBLE);

		mImageTitle = (TextView) view.findViewById(R.id.photo_title);
		mImageDate = (TextView) view.findViewById(R.id.photo_date);

		mPager = (TouchViewPager) view.findViewById(R.id.pager);
		mPager.setAdapter(new ImagePagerAdapter());
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Keeps the caption in step with the page; mTimesArr is indexed directly, so it
				// must be at least as long as the URL array that sets the page count.
				mImageTitle.setText(getItemTitle(position));
				mImageDate.setText(mTimesArr[position]);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

		setButtons(view);
		return view;
	}

	/**
	 * Blank titles become a single space instead of being shown as given; mTitles must cover the
	 * position.
	 */
	private String getItemTitle(int position) {
		String title = mTitles[position];
		if (Utils.Strings.isBlankString(title))
			title = " ";
		return title;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mPhotoGalleryFragListener = (PhotoGalleryFragListener) activity;
		aq = new AQuery(activity);
	}

	private void setButtons(View view) {
		ImageView nextButton = (ImageView) view.findViewById(R.id.next_button);
		nextButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int curItem = mPager.getCurrentItem();
				// ViewPager clamps the target to the page range, so next on the last page or back
				// on the first leaves the page unchanged.
				mPager.setCurrentItem(curItem + 1);
			}
		});

		ImageView backButton = (ImageView) view.findViewById(R.id.back_button);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int curItem = mPager.getCurrentItem();
				mPager.setCurrentItem(curItem - 1);
			}
		});

		ImageView closeButton = (ImageView) view.findViewById(R.id.exit_button);
		closeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mPhotoGalleryFragListener.onCloseClicked();
			}
		});

		ImageView playButton = (ImageView) view.findViewById(R.id.play_button);
		playButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Starting a slideshow toggles the bars as a single tap does; a later tap cancels
				// the timer and toggles them back.
				toggleBarsVisibility();

				// A new Timer is made on every press; delay 0 and period 3000 ms mean the first
				// advance happens at once, then one every three seconds.
				mSlideshowTimer = new Timer();
				mSlideshowTimer.schedule(new TimerTask() {

					@Override
					public void run() {
						// Timer ticks run on the timer's own thread, so the page change is posted
						// to the UI thread.
						getActivity().runOnUiThread(new Runnable() {

							@Override
							public void run() {
								int curItem = mPager.getCurrentItem();
								mPager.setCurrentItem(curItem + 1);
								// curItem is the index before advancing, and cancel here resolves
								// to the enclosing TimerTask. With 5 pages, the tick from index 3
								// moves to 4 and goes on; the next tick from 4 asks for 5, which
								// is clamped, sees 5 == 4 + 1 and stops later runs.
								if (mPager.getAdapter().getCount() == curItem + 1)
									cancel();
							}
						});
					}
				}, 0, 3000);
			}
		});

		// This listener runs heavy tasks and therefore must be "spawned" in a
		// new Thread
		mShareButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {

				// The dialog is shown on the UI thread before the worker starts, and the worker
				// dismisses it just before the chooser opens.
				final ProgressDialog progressDlg = ProgressDialog.show(
						getActivity(), "",
						Injector.getInstance().inject(ILocalization.class)
								.getTranslatedString("{$PhotoGalleryPreparingToShare}", null, null));
				Thread t = new Thread(new Runnable() {
					public void run() {
						final int curImageIndex = mPager.getCurrentItem();

						// With writable external storage the PNG goes to a tmp folder there;
						// otherwise it goes to imageshare.png in the app's own files, which
						// saveFileWorldReadAble opens world-readable so other apps can read it
						// through the file Uri.
						boolean isExternalStorageWriteAble = checkWritable();
						File shareFileFullPath = null;
						if (isExternalStorageWriteAble) {
							File storagePublicDir = new File(
									Environment.getExternalStorageDirectory(),
									"Android/data/com.zalnovio.app/tmp");
							// mkdirs also creates missing parent folders; the fixed name
							// sharePic.png means each share overwrites the previous file.
							if (!storagePublicDir.exists())
								storagePublicDir.mkdirs();
							shareFileFullPath = new File(storagePublicDir,
									"sharePic.png");
						}
						TouchImageView currentImageView = mPager
								.getCurrentImageView();
						// Takes whatever bitmap the current page shows at that moment, found
						// through the position tag.
						Bitmap bitmap = ((BitmapDrawable) currentImageView
								.getDrawable()).getBitmap();
						saveFileWorldReadAble(shareFileFullPath, bitmap,
								isExternalStorageWriteAble);
						Intent shareIntent = new Intent();
						shareIntent.setAction(Intent.ACTION_SEND);
						if (isExternalStorageWriteAble) {
							shareIntent.putExtra(
									android.content.Intent.EXTRA_STREAM,
									Uri.fromFile(shareFileFullPath));
						} else {
							shareIntent
									.putExtra(
											android.content.Intent.EXTRA_STREAM,
											Uri.fromFile(getActivity()
													.getFileStreamPath(
															"imageshare.png")));
						}
						// Subject, title and text are all taken from the share-info arrays when
						// the subjects array is non-null and covers the current index; otherwise
						// the image title is used for all three.
						if (mShareInfoSubjects != null
								&& mShareInfoSubjects.length > curImageIndex)
							shareIntent.putExtra(Intent.EXTRA_SUBJECT,
									mShareInfoSubjects[curImageIndex]);
						else
							shareIntent.putExtra(Intent.EXTRA_SUBJECT,
									mTitles[curImageIndex]);

						if (mShareInfoSubjects != null
								&& mShareInfoSubjects.length > curImageIndex)
							shareIntent.putExtra(Intent.EXTRA_TITLE,
									mShareInfoTitles[curImageIndex]);
						else
							shareIntent.putExtra(Intent.EXTRA_TITLE,
									mTitles[curImageIndex]);

						if (mShareInfoSubjects != null
								&& mShareInfoSubjects.length > curImageIndex)
							shareIntent.putExtra(Intent.EXTRA_TEXT,
									mShareInfoTexts[curImageIndex]);
						else
							shareIntent.putExtra(Intent.EXTRA_TEXT,
									mTitles[curImageIndex]);

						shareIntent.setType("image/png");
						progressDlg.dismiss();
						getActivity().startActivity(
								Intent.createChooser(
										shareIntent,
										Injector.getInstance()
												.inject(ILocalization.class)
												.getTranslatedString("{$TitleShareVia}", null, null)));

					}
				});
				t.start();
			}
		});
	}

	/**
	 * Writes the bitmap as PNG either to the given file or, when inExternalStorage is false, to
	 * imageshare.png in the app's files after deleting any old copy. A FileNotFoundException is
	 * dropped and nothing is written; a null bitmap leaves an empty file; an opened stream is
	 * closed in finally.
	 */
	@SuppressLint("WorldReadableFiles")
	private void saveFileWorldReadAble(File fileName, Bitmap image,
			boolean inExternalStorage) {
		FileOutputStream fos = null;
		try {
			if (inExternalStorage)
				fos = new FileOutputStream(fileName);
			else {
				getActivity().deleteFile("imageshare.png");
				fos = getActivity().openFileOutput("imageshare.png",
						Context.MODE_WORLD_READABLE);
			}
			if (image != null)
				image.compress(Bitmap.CompressFormat.PNG, 100, fos);
		} catch (FileNotFoundException e) {
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * Returns true only when the external storage state is MEDIA_MOUNTED; any other state,
	 * read-only included, gives false.
	 */
	private boolean checkWritable() {
		String state = Environment.getExternalStorageState();

		if (Environment.MEDIA_MOUNTED.equals(state)) {
			// Query media status, should be writeable.
			if (!Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
				return true; // Allow writing files.
			}
		}
		return false; // Don't allow writing files.
	}

	/**
	 * Feeds the pager one inflated gallery_photo layout per URL, each tagged with its position so
	 * TouchViewPager can find the current page's image view.
	 */
	private class ImagePagerAdapter extends PagerAdapter {

		private LayoutInflater inflater;

		ImagePagerAdapter() {
			inflater = getActivity().getLayoutInflater();
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public int getCount() {
			// A null URL array, as before the first refresh, gives an empty pager.
			return mImageUrls == null ? 0 : mImageUrls.length;
		}

		@Override
		public Object instantiateItem(View view, int position) {
			View imageLayout = inflater.inflate(R.layout.gallery_photo, null);
			TouchImageView imageView = (TouchImageView) imageLayout
					.findViewById(R.id.image);
			final ProgressBar spinner = (ProgressBar) imageLayout
					.findViewById(R.id.loading);
			imageView.setGalleryFrag(PhotoGalleryFragment.this);
			imageView.setGalleryFrag(PhotoGalleryFragment.this);

			spinner.setVisibility(View.VISIBLE);
			// An image already cached under the temp URL is shown at once as a preset while the
			// full URL loads, and the spinner is hidden straight away; any exception here just
			// leaves no preset.
			Bitmap preset = null;
			try {
				if (mImageTempUrls != null) {
					preset = aq.getCachedImage(mImageTempUrls[position]);
					if (preset != null)
						spinner.setVisibility(View.GONE);
				}
			} catch (Exception e) {
			}
			BitmapAjaxCallback cb = new BitmapAjaxCallback() {

				@Override
				public void callback(String url, ImageView iv, Bitmap bm,
						AjaxStatus status) {

					// On any status other than 200 a toast shows the message, and the delete icon
					// is set only if the view has no drawable, so a preset stays visible.
					if (status.getCode() != 200) {
						Toast.makeText(getActivity(), status.getMessage(),
								Toast.LENGTH_SHORT).show();
						if (iv.getDrawable() == null)
							iv.setImageResource(android.R.drawable.ic_delete);
					} else {
						iv.setImageBitmap(bm);
						// A successful load on any page makes the share button visible, and no
						// later code hides it.
						mShareButton.setVisibility(View.VISIBLE);
					}
					spinner.setVisibility(View.GONE);
				}

			};
			// fileCache(true) keeps the downloaded image on disk, so later visits can load it from
			// the cache.
			cb.imageView(imageView)
					.fileCache(true)
					.preset(preset)
					.url(mImageUrls[position])
					.animation(AQuery.FADE_IN);
			aq.id(imageView).image(cb);

			((ViewPager) view).addView(imageLayout, 0);
			// The tag must equal the position because getCurrentImageView looks the page up with
			// findViewWithTag(getCurrentItem()).
			imageLayout.setTag(position);
			return imageLayout;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page layout itself, so equality with the view decides
			// which page the view belongs to.
			return view.equals(object);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}
	}

	/**
	 * Replaces all gallery data from args and moves to the selected index. Missing arrays become
	 * null. Title and time are set directly because onPageSelected may not fire when the index
	 * equals the current one. notifyDataSetChanged runs before setCurrentItem so the new page
	 * count is known; otherwise the index would be clamped to the old count.
	 */
	public void refresh(Bundle args) {
		mTitles = args
				.getStringArray(PhotoGalleryFragment.KEY_TITLES_ARR);
		mImageUrls = args
				.getStringArray(PhotoGalleryFragment.KEY_IMAGE_URLS);
		mImageTempUrls = args
				.getStringArray(PhotoGalleryFragment.KEY_IMAGE_TEMP_URLS);
		mTimesArr = args
				.getStringArray(PhotoGalleryFragment.KEY_TIMES_ARR);
		mShareInfoTitles = args
				.getStringArray(PhotoGalleryFragment.KEY_SHARE_INFO_TITLES);
		mShareInfoSubjects = args
				.getStringArray(PhotoGalleryFragment.KEY_SHARE_INFO_SUBJECTS);
		mShareInfoTexts = args
				.getStringArray(PhotoGalleryFragment.KEY_SHARE_INFO_TEXTS);
		final int pagerPosition = args.getInt(
				PhotoGalleryFragment.KEY_SELECTED_IMAGE_INDEX, 0);

		mImageTitle.setText(getItemTitle(pagerPosition));
		mImageDate.setText(mTimesArr[pagerPosition]);
		mPager.getAdapter().notifyDataSetChanged();
		mPager.setCurrentItem(pagerPosition);
	}
	
	private void toggleBarsVisibility()
	{
		// Flips bars_container between VISIBLE and GONE; an INVISIBLE container becomes VISIBLE.
		View barsView = getView().findViewById(R.id.bars_container);
		int visibility = barsView.getVisibility();
		barsView.setVisibility(visibility==View.VISIBLE ? View.GONE:View.VISIBLE);
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Stops the slideshow so no tick calls getActivity after the fragment is gone.
		cancelTimer();
	}
	
	private void cancelTimer()
	{
		if (mSlideshowTimer != null) 
		{
			mSlideshowTimer.cancel();
		}
	}
	
	/**
	 * A tap cancels the held timer first, so after a slideshow the pages stop moving and the bars
	 * come back.
	 */
	void onSingleTap()
	{
		cancelTimer();
		toggleBarsVisibility();
	}
}
