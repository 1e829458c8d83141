/*
 * Shows a drop-down field whose tap opens a single-choice dialog over mMenuItems, with Done and
 * Clear buttons. The chosen row is kept in mSelectedIndex, while inherited fields hold the visible
 * text and the mItemSelected flag that isValid checks. setMenuItems must run before the dialog
 * opens or getSelectedItem is read.
 */
package com.zalnovio.app.pages.ordering.controls;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ArrayAdapter;

import com.zalnovio.app.R;
import com.zalnovio.app.Utils;
import com.zalnovio.app.core.Injector;
import com.zalnovio.app.data.IAppData;

import java.util.ArrayList;

public class SingleSelectionControl extends DropDownListAbstractControl {
	public static final String LMS_CLEAR_KEY = "{$OrderingSelectionClear}";
	public static final String LMS_DONE_KEY = "{$OrderingSelectionDone}";
	protected ArrayList<String> mMenuItems;
	
	/**
	 * -1 means nothing chosen. It is also the checked row passed to the dialog, so -1 opens it
	 * with no row checked.
	 */
	private int mSelectedIndex = -1;
	

	public SingleSelectionControl(Context context) {
		super(context);
	}
	
	public SingleSelectionControl(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public SingleSelectionControl(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public void setSelectedIndex(int defaultIndex) {
		mSelectedIndex = defaultIndex;
	}
	
	/**
	 * The first item equal to value wins, so with duplicates the lowest index is taken. With no
	 * match or an empty list, the index and text stay as they were.
	 */
	public void setSelectedValue(String value) {
		if (mMenuItems != null && !mMenuItems.isEmpty()) {
			for (int i = 0; i < mMenuItems.size(); i++) {
				String menuItem = mMenuItems.get(i);
				if (menuItem.equals(value)) {
					mSelectedIndex = i;
					setDefaultSelectionText(value);
					break;
				}
			}
		}
	}
	
	/**
	 * Needs a set list and an index in range; at -1, ArrayList.get throws
	 * IndexOutOfBoundsException.
	 */
	public String getSelectedItem() {
		return mMenuItems.get(mSelectedIndex);
	}
	
	public void setMenuItems(ArrayList menuItems) {
		mMenuItems = menuItems;
	}
	

	@Override
	protected OnClickListener getOnClickListener() {
		return new OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder singleSelectDialogBuilder = new AlertDialog.Builder(getContext());
				singleSelectDialogBuilder.setTitle(mCaption);
				
				int resourceLayout = R.layout.ordering_checked_text_view;
				IAppData appData = Injector.getInstance().inject(IAppData.class);
				if (appData.isRtl()) {
					resourceLayout = R.layout.ordering_checked_text_view_rtl;
				}
				
				
				ArrayAdapter<String> checkedAdapter = new ArrayAdapter<String>(getContext(), 
						resourceLayout, mMenuItems);
				singleSelectDialogBuilder.setSingleChoiceItems(checkedAdapter, mSelectedIndex, 
						new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						});
				
				
				// A one-element array lets the anonymous listeners update the pending index. It
				// starts at the current index, so Done with no tap keeps that row.
				final int[] pendingIndex = { mSelectedIndex };
				// The builder keeps a single item listener, so this one replaces the listener
				// given to setSingleChoiceItems and taps only land in pendingIndex.
				singleSelectDialogBuilder.setAdapter(checkedAdapter, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int item) {
						pendingIndex[0] = item;
					}
				});
				
				AlertDialog menuDialog = singleSelectDialogBuilder.create();
				String clearText = Utils.Strings.getTranslatedText(LMS_CLEAR_KEY, 
						mOverrideTranslation, null);
				String doneText = Utils.Strings.getTranslatedText(LMS_DONE_KEY, 
						mOverrideTranslation, null);
				menuDialog.setButton(DialogInterface.BUTTON_POSITIVE, doneText, 
						new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) { 
								// nothing chosen yet
								if (pendingIndex[0] < 0) {
									return;
								}
								// Only Done commits: the index, text and mItemSelected change
								// together, and setError(null) drops any earlier error mark on the
								// text.
								mSelectedIndex = pendingIndex[0];
								mSelectionTextView.setText(mMenuItems.get(mSelectedIndex));
								mSelectionTextView.setError(null);  
								mItemSelected = true;
							}
				});
				
				menuDialog.setButton(DialogInterface.BUTTON_NEGATIVE, clearText, 
						new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Clear restores the placeholder and the flag but leaves mSelectedIndex,
						// so the next open still checks the earlier row.
						mSelectionTextView.setText(mDefaultSelectionText);
						mItemSelected = false;
					}
				});
				
				menuDialog.show();
			}
		};
	}


	@Override
	public void showAsInvalid(String errorMsg) {
		markAsInvalid();
	}
	
	@Override
	public boolean isValid() {
		boolean isValid = true;
		// Only a mandatory control with nothing selected fails, and it is marked as invalid at
		// once as a side effect.
		if (isMandatory() && !isItemSelected()) {
			isValid = false;
			markAsInvalid();
		}
		return isValid;
	}

	private void markAsInvalid() {
		int padding = Utils.UI.convertDpToPx(1);
		mSelectionTextView.setPadding(padding, padding, padding, padding);
		setBackgroundResource(R.drawable.field_error_bg_thick);
	}

	
}
