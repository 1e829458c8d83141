/*
 * Hosts the gallery fragment declared in the layout, passes it the extras of the launching intent
 * and of each later intent, and finishes when the fragment reports a close.
 */
package com.zalnovio.app.gallery;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.zalnovio.app.R;

/**
 * An activity of photo gallery, the {@link PhotoGalleryFragment} is contained by the activity
 * 
 */

public class PhotoGalleryActivity extends FragmentActivity implements PhotoGalleryFragment.PhotoGalleryFragListener
{
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_gallery_act);
		// The fragment comes from the layout, so it already exists once setContentView returns and
		// can be refreshed right away.
		updateGalleryData(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		updateGalleryData(intent);
	}
	
	private void updateGalleryData(Intent intent)
	{
		PhotoGalleryFragment photoGallery = (PhotoGalleryFragment) getSupportFragmentManager().findFragmentById(R.id.gallery_fragment);
		photoGallery.refresh(intent.getExtras());
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{}

	@Override
	public void onCloseClicked()
	{
		finish();
	}
}
