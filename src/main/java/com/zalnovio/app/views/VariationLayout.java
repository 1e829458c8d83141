/*
 * Lets the user pick one value for each product option and resolves those picks to a single
 * variant. populateVariants stores the option map and the variant list, then inflates one row per
 * option. Tapping a row opens a dialog that lists that option's values, and values no longer
 * reachable given the other picks are disabled through the adapter. Picks live in
 * mVariantSelections, one index per option with -1 meaning unset, while mFilteredVariants is
 * rebuilt from mVariants and narrowed by filterVariant for each set pick. After every change,
 * updateView passes the listener the single matching variant once all options are set, or null
 * otherwise.
 */
package com.zalnovio.app.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalnovio.app.R;
import com.zalnovio.app.core.Injector;
import com.zalnovio.app.data.IAppData;
import com.zalnovio.app.layout.LayoutApplier;
import com.zalnovio.app.pages.store.StoreUtils;
import com.zalnovio.app.pages.store.VariantArrayAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class VariationLayout extends LinearLayout implements View.OnClickListener {

	/**
	 * Maps each option name to its values. The order of its keys fixes the option index used
	 * everywhere else, including the positions read from each variant's getOptionSelect list.
	 */
	Map<String, ? extends List<String>> mOptions;
	private List<? extends IVariant> mVariants;
	/**
	 * The subset of mVariants that matches the current picks; filterVariant only removes entries,
	 * so callers rebuild it from mVariants before a fresh pass.
	 */
	private List<? extends IVariant> mFilteredVariants;
	private Context mContext;
	private VariantSelectedListener mVariantSelectedListener = null;
	/**
	 * Parallel to mOptionKeys and mVariantAdapters: entry i is the clickable row for option i.
	 */
	private List<RelativeLayout> mVariantsLayouts;
	private List<VariantArrayAdapter<String>> mVariantAdapters;
	//saves the chosen variants
	private int []mVariantSelections;
	/**
	 * Keys of mOptions taken once in build order, so index i maps back to an option name and its
	 * value list.
	 */
	private String[] mOptionKeys;
	private JSONObject mOverrideTranslation;

	/**
	 * Translation keys handed to StoreUtils for the unset label and for the dialog's Clear and
	 * Done buttons.
	 */
	public final static String LMS_STORE_VARIANT_DEFAULT_VALUE = "{$StoreVariantDefaultValue}";
	public final static String LMS_STORE_VARIANTS_CLEAR = "{$StoreVariantsClear}";
	public final static String LMS_STORE_VARIANTS_DONE = "{$StoreVariantDone}";
	
	/**
	 * This interface used by variants base to check for variant select
	 *
	 */
	public static interface IVariant{
		
		/**
		 * Return current option selected in variation.
		 */
		ArrayList<Integer> getOptionSelect();
		
	}
	
	/**
	 * Receives the resolved variant, or null while any option is unset or the picks match zero or
	 * several variants.
	 */
	public static interface VariantSelectedListener{
		
		public void onVariantSelected(IVariant variant);
		
	}
	

	public VariationLayout(Context context) {
		super(context);
	}

	public VariationLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public VariationLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public int[] getVariantSelections() {
		return mVariantSelections;
	}

	/**
	 * Restores saved picks. It requires populateVariants to have run, and the array length must
	 * equal the number of options. The filtering here only feeds updateVariantAdapter, because
	 * updateView at the end rebuilds the filtered list on its own.
	 */
	public void setVariantSelections(int[] mVariantSelections) {
		this.mVariantSelections = mVariantSelections;
		
		
		for (int i = 0; i < mVariantSelections.length; i++) {
			filterVariant(mVariantSelections[i], i);			
		}
		updateVariantAdapter();
		 
		for(int i=0; i<mVariantsLayouts.size(); i++){
			TextView variantSelection = (TextView) mVariantsLayouts.get(i).findViewById(R.id.variant_selection);
			// -1 shows the translated default label; any other value is an index into that
			// option's value list.
			if(-1 == mVariantSelections[i]){
				StoreUtils.setTranslatedString(variantSelection, LMS_STORE_VARIANT_DEFAULT_VALUE, mOverrideTranslation);
			}else{
				List<String>options = mOptions.get(mOptionKeys[i]);
				variantSelection.setText(options.get(mVariantSelections[i]));
			}
		}
		
		updateView();
	}

	/**
	 * Stores the options and variants and builds the variant selection layout.
	 */
	public void populateVariants(Map<String, ? extends List<String>> options, List<? extends IVariant> variants, Context context, JSONObject overrideTranslation, VariantSelectedListener variantSelectedListener){
		mOptions = options;
		mVariants = variants;
		mVariantSelectedListener = variantSelectedListener;
		mContext = context;
		mOverrideTranslation  = overrideTranslation; 
		buildVariantLayout();
	}

	/**
	 * Configure layout with all the variant selection possible, populate each variant with
	 * their choice, add the variant and choice layout to view.
	 */
	private void buildVariantLayout(){
		
		mVariantsLayouts = new ArrayList<RelativeLayout>();
		mVariantAdapters = new ArrayList<VariantArrayAdapter<String>>();
		// Every option starts unset (-1).
		mVariantSelections = new int[mOptions.size()];
		Arrays.fill(mVariantSelections, -1);
		mOptionKeys = mOptions.keySet().toArray(new String[0]);
		
		// A copy, so filtering never removes entries from the caller's variant list.
		mFilteredVariants = new ArrayList<IVariant>(mVariants);
		
		for(Map.Entry<String, ? extends List<String>> option : mOptions.entrySet()){
			
			LayoutInflater inflater = LayoutInflater.from(mContext);
			// The RTL flag picks the mirrored row layout here and the mirrored choice layout
			// below.
			int layoutResource = (Injector.getInstance().inject(IAppData.class).isRtl()) 
									? R.layout.store_variant_layout_rtl : R.layout.store_variant_layout;
			View variantLayout = inflater.inflate(layoutResource, null, false);
			TextView variantName = (TextView) variantLayout.findViewById(R.id.variant_name);
			RelativeLayout variantSelectionLayout = (RelativeLayout) variantLayout.findViewById(R.id.variant_selection_layout);
			TextView variantSelection = (TextView) variantLayout.findViewById(R.id.variant_selection);

			mVariantsLayouts.add(variantSelectionLayout);
			// The tag is the row's position (0, 1, 2 in build order), which onClick reads back as
			// the option index.
			variantSelectionLayout.setTag(mVariantsLayouts.indexOf(variantSelectionLayout));
			variantSelectionLayout.setOnClickListener(this);
			
			layoutResource = (Injector.getInstance().inject(IAppData.class).isRtl()) 
					? R.layout.store_variant_single_choice_rtl : R.layout.store_variant_single_choice;
			
			List<String> values = new ArrayList<String>(option.getValue());
			VariantArrayAdapter<String> variantArrayAdapter =  new VariantArrayAdapter<String>(mContext, layoutResource, values);
			mVariantAdapters.add(variantArrayAdapter);
			
			variantName.setText(option.getKey());
			addView(variantLayout);
			
			StoreUtils.setTranslatedString(variantSelection, LMS_STORE_VARIANT_DEFAULT_VALUE, mOverrideTranslation);
			
			// While rows are still being added every pick is -1, so each updateView call here
			// sends null to the listener, once per option.
			updateVariantAdapter();
			updateView();
		}
		
		LayoutApplier.getInstance().applyColors(this);

	}

	/**
	 * Variant selection layout clicked
	 */
	@Override
	public void onClick(final View v) {
		//resets the filtered variants to all the variants
		mFilteredVariants = new ArrayList<IVariant>(mVariants);
		
		// The row's tag is the index of the option being edited.
		final int variantIndex = (Integer) v.getTag();
		
		//filter the variant according to selection except the current variant
		for (int i = 0; i < mVariantSelections.length; i++) {
			if (mVariantSelections[i] == -1) {
				continue;
			}
			// The tapped option's own pick is left out, so every value compatible with the other
			// picks stays enabled. For example, with picks {color=1, size=-1}, tapping color
			// filters by nothing and tapping size filters by color=1.
			if (variantIndex != i) {
				filterVariant(mVariantSelections[i], i);
			}
		}
		updateVariantAdapter();
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
       
		builder.setTitle(mOptionKeys[variantIndex]);
		// The current pick is shown as checked, and -1 checks nothing.
		builder.setSingleChoiceItems(mVariantAdapters.get(variantIndex), mVariantSelections[variantIndex], new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
		    }
		});
		
		// A one-element array lets the anonymous listener change the value. It starts at the
		// current pick and is copied into mVariantSelections only when Done is pressed, so closing
		// the dialog any other way keeps the old pick.
		final int[] pendingIndex = { mVariantSelections[variantIndex] };
		// Registered after setSingleChoiceItems with the same adapter; each tapped position is
		// only recorded in pendingIndex.
		builder.setAdapter(mVariantAdapters.get(variantIndex), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int item) {
				pendingIndex[0] = item;				
			}
		});
		AlertDialog alertDialog = builder.create();
		String clear = StoreUtils.getTranslatedText(LMS_STORE_VARIANTS_CLEAR, mOverrideTranslation, null);
		String done = StoreUtils.getTranslatedText(LMS_STORE_VARIANTS_DONE, mOverrideTranslation, null);
		
		alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, done, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				TextView variantSelection = (TextView) v.findViewById(R.id.variant_selection);
				
				mVariantSelections[variantIndex] = pendingIndex[0];
				if(-1 == mVariantSelections[variantIndex]){
					StoreUtils.setTranslatedString(variantSelection, LMS_STORE_VARIANT_DEFAULT_VALUE, mOverrideTranslation);
				}else{
					List<String>options = mOptions.get(mOptionKeys[variantIndex]);
					variantSelection.setText(options.get(mVariantSelections[variantIndex]));
				}
				updateView();
			}
		});
		
		alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, clear, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Clear unsets this option immediately, without regard to pendingIndex.
				mVariantSelections[variantIndex] = -1;
				TextView variantSelection = (TextView) v.findViewById(R.id.variant_selection);
				
				StoreUtils.setTranslatedString(variantSelection, LMS_STORE_VARIANT_DEFAULT_VALUE, mOverrideTranslation);
				
				updateView();
			}
		});
		
		alertDialog.show();
		
	}

	/**
	 * Notify the views about the variant selected.(If fully selected)
	 */
	private void updateView(){
		boolean allVariantsSelected = true;
		
		//resets filtered variants
		mFilteredVariants = new ArrayList<IVariant>(mVariants);
		
		// Stops at the first unset option, which forces the result to null; the set options before
		// it are still applied by filterVariant.
		for (int i = 0; i < mVariantSelections.length; i++) {
			if(mVariantSelections[i] == -1){
				allVariantsSelected = false;
				break;
			}
			//filters the variants according to the choice
			filterVariant(mVariantSelections[i], i);
		}
		
		// All options must be set and exactly one variant must remain; zero or several matches
		// also report null. The listener is called without a null check, so populateVariants must
		// receive a non-null listener.
		if(allVariantsSelected && mFilteredVariants.size() == 1){
			mVariantSelectedListener.onVariantSelected(mFilteredVariants.get(0));
		}else{
			mVariantSelectedListener.onVariantSelected(null);
		}
	}

	/**
	 * Updates the adapters(choices), enables only the choices still available among the filtered variants
	 */
	private void updateVariantAdapter(){
		
		for (int i = 0; i < mVariantAdapters.size(); i++) {
			VariantArrayAdapter<String> adapter = mVariantAdapters.get(i);
		
			String variantName = mOptionKeys[i];
			//resets the array as all choices disabled
			boolean []valueEnable = new boolean[mOptions.get(variantName).size()];
			Arrays.fill(valueEnable, false);
			
			//extract the choices from variants and enables
			for (int j = 0; j < mFilteredVariants.size(); j++) {
				valueEnable[mFilteredVariants.get(j).getOptionSelect().get(i)] = true;
			}
			
			adapter.setEnableValues(valueEnable);
		}
		
	}

	/**
	 * Removes every variant whose value index for option variantIndex differs from position, so
	 * repeated calls narrow the list as a logical AND of the picks.
	 */
	private void filterVariant(int position, int variantIndex){
		
		Iterator<? extends IVariant> iterator = mFilteredVariants.iterator();
		while(iterator.hasNext()){
			IVariant variant = iterator.next();
			//take value from the optionSelect(array list)
			int variantValueAtIndex = variant.getOptionSelect().get(variantIndex);
			if(variantValueAtIndex != position){
				iterator.remove();
			}
		}
	}
	
}
