/*
 * Builds a vertical list of option rows for one feed item, in this order: a quantity row, one row
 * per sub option, then an optional comments box. populateSubOptions must run first, because it
 * stores the item, its sub options, the context and the translation override that every other
 * method reads. Tapping a sub option row opens a single or multi choice dialog of that option's
 * items; choices are written directly into the item objects, and the row label is rebuilt from
 * their state. The quantity dialog writes the item's quantity and notifies the listener, and
 * getComments reads the comment box.
 */
package com.zalnovio.app.pages.ordering;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalnovio.app.ILocalization;
import com.zalnovio.app.R;
import com.zalnovio.app.Utils.Strings;
import com.zalnovio.app.core.Injector;
import com.zalnovio.app.data.IAppData;
import com.zalnovio.app.layout.LayoutApplier;
import com.zalnovio.app.pages.ordering.data.IOrderingPageData.IOrderingFeedItemData;
import com.zalnovio.app.pages.ordering.data.IOrderingPageData.ISubOption;
import com.zalnovio.app.pages.ordering.data.IOrderingPageData.ISubOptionItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SubOptionsLayout extends LinearLayout implements View.OnClickListener {

	public static final String LMS_BUTTON_OK = "{$ButtonOk}";
	public static final String LMS_SELECT_DEFAULT_VALUE = "{$OrderingSelectionDefaultValue}";
	public static final String LMS_CLEAR_KEY = "{$OrderingSelectionClear}";
	public static final String LMS_DONE_KEY = "{$OrderingSelectionDone}";
	public static final String LMS_COMMENTS_KEY = "{$OrderingComments}";
	public static final String LMS_QUANTITY_KEY = "{$OrderingQuantity}";
	private static final String LMS_ITEM_COMMENTS_HINT = "{$OrderingItemCommentsHint}";
	
			
	/**
	 * Parallel lists: the row and the adapter at position i both belong to mSubOptions.get(i), and
	 * each row's tag holds that i.
	 */
	private List<RelativeLayout> mSubOptionLayouts;
	private ArrayList<ArrayAdapter<String>> mAdapters;
	private JSONObject mOverrideTranslation;
	private Context mContext; 
	private EditText mCommentsEditText;
	private IQuantityChangeListener mQuantityListener;

	private boolean mAddComments;
	private IOrderingFeedItemData mFeedItemData;
	ArrayList<ISubOption> mSubOptions;

	/**
	 * All three constructors only delegate to LinearLayout; the view has no rows and its fields
	 * stay null until populateSubOptions is called.
	 */
	public SubOptionsLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public SubOptionsLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SubOptionsLayout(Context context) {
		super(context);
	}

	/** 
	 * Passes the sub options items and config for the layout
	 */
    public void populateSubOptions(IOrderingFeedItemData feedItemData, Context context, JSONObject overrideTranslation, boolean addComments, IQuantityChangeListener quantityChangeListener) {
		// The inputs are stored in fields before building, because buildLayout, addQuantity,
		// addComments and the click handlers all read them.
		mQuantityListener = quantityChangeListener;
		mFeedItemData = feedItemData;
		mSubOptions = feedItemData.getSubOptions();
		mContext = context;
		mOverrideTranslation = overrideTranslation;
		mAddComments = addComments;
		buildLayout();
    }

	/**
	 * Updates the layout based on the passed sub options
	 * create a layout per sub option (super type)
	 * set adapter per layout with the names of the specific sub options (items)
	 * this adapter will be used for the dialog list in the on click event
	 */
	private void buildLayout() {
		mSubOptionLayouts = new ArrayList<RelativeLayout>();
		mAdapters = new ArrayList<ArrayAdapter<String>>();
		
		// Quantity is added first so it is the top row. It is not stored in mSubOptionLayouts, so
		// sub option tags still start at 0.
		addQuantity();

		for (final ISubOption subOption : mSubOptions) {
			LayoutInflater inflater = LayoutInflater.from(this.mContext);
			// The RTL flag from app data selects the mirrored row layout. The row is inflated
			// without a parent and attached below with addView.
			View layout = inflater.inflate(Injector.getInstance().inject(IAppData.class).isRtl() ? R.layout.ordering_sub_options_layout_rtl : R.layout.ordering_sub_options_layout, null, false);
			TextView optionName = (TextView) layout.findViewById(R.id.name);
			final RelativeLayout subOptionSelectionLayout = (RelativeLayout) layout.findViewById(R.id.selection_layout);
			final TextView selectionTextView = (TextView) layout.findViewById(R.id.selection);
			mSubOptionLayouts.add(subOptionSelectionLayout);
			// The row was just appended and is a new object, so indexOf returns the last position.
			// For example, the third sub option gets tag 2, which matches its index in mSubOptions
			// and mAdapters.
			subOptionSelectionLayout.setTag(mSubOptionLayouts.indexOf(subOptionSelectionLayout));
			subOptionSelectionLayout.setOnClickListener(this);

			// Add a single choice list with items names of the specific sub option
			// used to show the sub options in the opened dialog
			int singleChoiceLayoutId = Injector.getInstance().inject(IAppData.class).isRtl() ? R.layout.ordering_checked_text_view_rtl : R.layout.ordering_checked_text_view;
			ArrayList<ISubOptionItem> subOptionItems = subOption.getItems();
			ArrayList<String> stringArray = new ArrayList<String>();
			for (ISubOptionItem subOptionItem : subOptionItems) {
				stringArray.add(subOptionItem.getName());
			}
			// The adapter holds only item names, in item order, so a dialog position maps straight
			// back to the same index in the option's items.
			ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(
					mContext,
					singleChoiceLayoutId,
					stringArray);
			mAdapters.add(arrayAdapter);
			optionName.setText(subOption.getName());
			this.addView(layout);
			
			//marks the item's previous selections if needed
			markSelected(selectionTextView, subOption);
		}
		// Comments are added last, and colors are applied after every row exists so that all added
		// children are styled.
		addComments();
		LayoutApplier.getInstance().applyColors(this);
	}

	private void addQuantity() {
		LayoutInflater inflater = LayoutInflater.from(this.mContext);
		View layout = inflater.inflate(Injector.getInstance().inject(IAppData.class).isRtl() ? R.layout.ordering_sub_options_layout_rtl : R.layout.ordering_sub_options_layout, null, false);
		TextView nameView = (TextView) layout.findViewById(R.id.name);
		final String title = Injector.getInstance().inject(ILocalization.class).getTranslatedString(LMS_QUANTITY_KEY,	mOverrideTranslation, null);
		nameView.setText(title);
		
		final RelativeLayout subOptionSelectionLayout = (RelativeLayout) layout.findViewById(R.id.selection_layout);
		final TextView selectionTextView = (TextView) layout.findViewById(R.id.selection);
		// This captured value only sets the initial label; the dialog below reads the item's
		// quantity again on each tap.
		final int selectedQuantity = mFeedItemData.getQuantity();
		selectionTextView.setText(String.valueOf(selectedQuantity));
		
		subOptionSelectionLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A new picker is created on each tap, limited to 1 through 20 and starting at the
				// item's current quantity, so it reflects earlier OK presses.
				final NumberPicker np = new NumberPicker(mContext);
				np.setMinValue(1);
				np.setMaxValue(20);
				np.setValue(mFeedItemData.getQuantity());
				np.setWrapSelectorWheel(false);
				
				Builder builder = new Builder(mContext);
				builder.setTitle(title);
				builder.setView(np);

				AlertDialog alertDialog = builder.create();
				
				String okText = Strings.getTranslatedText(LMS_BUTTON_OK, mOverrideTranslation,	null);
				// Only OK commits: the picked value goes to the item, then to the row label, then
				// to the listener. Dismissing the dialog any other way leaves the quantity
				// unchanged.
				alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, okText, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						int selectedQuantity = np.getValue();
						mFeedItemData.setQuantity(selectedQuantity);
						selectionTextView.setText(String.valueOf(selectedQuantity));
						if (mQuantityListener != null) {
							mQuantityListener.onSelectionChanged();
						}
					}
				});
				alertDialog.show();
			}
		});
		
		this.addView(layout);
	}

	private void addComments() {
		// When comments are off, no box is added and mCommentsEditText stays null.
		if (mAddComments) {
			LayoutInflater inflater = LayoutInflater.from(this.mContext);
			View layout = inflater.inflate(Injector.getInstance().inject(IAppData.class).isRtl() ? R.layout.ordering_sub_options_comments_layout_rtl : R.layout.ordering_sub_options_comments_layout, null, false);
			
			TextView name = (TextView) layout.findViewById(R.id.comments_title);
			ILocalization localization = Injector.getInstance().inject(ILocalization.class);
			name.setText(localization.getTranslatedString(LMS_COMMENTS_KEY, mOverrideTranslation, null));
			mCommentsEditText = (EditText) layout.findViewById(R.id.comments_edit_text);
			mCommentsEditText.setHint(localization.getTranslatedString(LMS_ITEM_COMMENTS_HINT, mOverrideTranslation, null));
			String comments = mFeedItemData.getComments();
			// Prefills the box with the item's saved comment, so reopening the layout shows what
			// was entered before.
			mCommentsEditText.setText(comments);
			
			this.addView(layout);
		}
	}
	
	@Override
	public void onClick(final View view) {
		// The tag set in buildLayout gives the position in mSubOptions and mAdapters.
		int index = (Integer) view.getTag();
		Builder builder = new Builder(mContext);
		final ISubOption subOption = mSubOptions.get(index);
		builder.setTitle(subOption.getName());
		
		final ArrayList<ISubOptionItem> subOptionItems = subOption.getItems();
		// Finds the row to pre-check: the first item the user marked SELECTED or, among items the
		// user never changed, the first one selected by default. A value of -1 leaves nothing
		// checked. Example: item A is default-selected but changed by the user to deselected, and
		// item B is selected by the user; this gives index 1.
		int selectedIndex = -1;
		if (subOption.isSingleSelection()) {
			for (int i = 0; i <subOptionItems.size(); i++) {
				ISubOptionItem subOptionItem = subOptionItems.get(i);
				if (subOptionItem.isChangedByUser()) {
					if (subOptionItem.getUserSelection() == ISubOptionItem.UserSelection.SELECTED) {
						selectedIndex = i;
						break;
					}
				} else if (subOptionItem.isSelectedByDefault()) {
					selectedIndex = i;
					break;
				}
			}
			
			builder.setSingleChoiceItems(mAdapters.get(index),
					selectedIndex,
					new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});

			builder.setAdapter(mAdapters.get(index),
					new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int item) {

							// set selection to every sub option in this sub-option type
							if (subOption.isSingleSelection()) {
								// Every item is cleared first and then the tapped one is selected,
								// so at most one item of this option is SELECTED afterwards.
								for (ISubOptionItem subOptionItem : subOptionItems) { 
									subOptionItem.setUserSelection(ISubOptionItem.UserSelection.DESELECTED);
								}
								ISubOptionItem subOptionItem = subOptionItems.get(item);
								subOptionItem.setUserSelection(ISubOptionItem.UserSelection.SELECTED);
							}
						}
			});
			
		} else {
			// Uses the same rule per item as the single choice search: a user choice wins over the
			// default. getItemNames must list names in the same order as getItems, because the
			// dialog's positions index subOptionItems.
			boolean[] selectedItems =  new boolean[subOptionItems.size()];
			for (int i = 0; i < subOptionItems.size(); i++) {
				selectedItems[i] = false;
				ISubOptionItem subOptionItem = subOptionItems.get(i);
				if (subOptionItem.isChangedByUser()) {
					if (subOptionItem.getUserSelection() == ISubOptionItem.UserSelection.SELECTED) {
						selectedItems[i] = true;
					}
				} else if (subOptionItem.isSelectedByDefault()) {
					selectedItems[i] = true;
				}
			}
			
			builder.setMultiChoiceItems(subOption.getItemNames(),
					selectedItems,
					new DialogInterface.OnMultiChoiceClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which,
						boolean isChecked) {
					// Each toggle is written to the item immediately, not on Done, so cancelling
					// the dialog keeps the toggles and only refreshes the label.
					ISubOptionItem subOptionItem = subOptionItems.get(which);
					subOptionItem.setUserSelection(isChecked ? ISubOptionItem.UserSelection.SELECTED : ISubOptionItem.UserSelection.DESELECTED);
				}
			});
		}

		AlertDialog alertDialog = builder.create();
		
		String clearText = Strings.getTranslatedText(
				LMS_CLEAR_KEY, mOverrideTranslation,
				null);
		String doneText = Strings.getTranslatedText(
				LMS_DONE_KEY, mOverrideTranslation,
				null);
		// Done rebuilds the label from the item states. view is the tapped row, so its selection
		// child is this option's label.
		alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, doneText,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						final TextView selectionView = (TextView) view.findViewById(R.id.selection);
						markSelected(selectionView, subOption);
					}
				});
		alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, clearText,
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Clear resets every item of this option through the model and shows the default
				// prompt text in place of a selection.
				subOption.deselectAllItems();
				final TextView selectionView = (TextView) view.findViewById(R.id.selection);
				Strings.setTranslatedString(selectionView, LMS_SELECT_DEFAULT_VALUE, mOverrideTranslation);
			}
		});
		alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				markSelected((TextView) view.findViewById(R.id.selection), subOption);
			}
		});
		alertDialog.show();
	}

	/**
	 * Build a display string for the currently selected items in this subOption
	 * Set translation string if nothing was selected
	 * @param selectionView
	 * @param subOption to be representred by the given view
	 */
	private void markSelected(TextView selectionView, ISubOption subOption) {
		// The label is built only from the model, so it shows whatever the items hold after any
		// dialog action or earlier selections.
		if (subOption.isEmptySelection()) {
			Strings.setTranslatedString(selectionView, LMS_SELECT_DEFAULT_VALUE, mOverrideTranslation);
		} else {
			// single selection - show the selected item
			if (subOption.isSingleSelection()) {
				ISubOptionItem item = subOption.getSelectedItem();
				selectionView.setText(item.getName());
			} else { // multi selection - display (selected1, selected2, ...)
				String names = subOption.getSelectedItemNames();
				selectionView.setText(names);
			}
		}
	}

	public String getComments() {
		// Reads the box created by addComments, which exists only when populateSubOptions was
		// given addComments true.
		return mCommentsEditText.getText().toString(); 
	}
	
	/**
	 * Called only after OK in the quantity dialog, not when sub option choices change.
	 */
	public interface IQuantityChangeListener {
		void onSelectionChanged();
	}
}
