/*
 * Turns a nested JSON color description into a map from a generated key to per-state color
 * appliers. parse walks the JSON recursively and builds keys by joining the prefix "clr" and each
 * nested key with "_". For example {"header":{"title":{"type":"text",...}}} is stored under
 * "clr_header_title". At each object that has a "type", a ColorParser is chosen from a shared
 * static map by that type, and each state's JSON is converted into an applier tagged with the
 * Android state attribute from convertToStateInt. parseColor and parsePixelSize are shared helpers
 * that log or return fallback values instead of throwing.
 */
package com.zalnovio.app.layout;

import android.graphics.Color;

import com.zalnovio.app.R;
import com.zalnovio.app.Utils;
import com.zalnovio.app.layout.LayoutApplier.BorderColorApplier;
import com.zalnovio.app.layout.LayoutApplier.ColorApplier;
import com.zalnovio.app.layout.LayoutApplier.GradientBgColorApplier;
import com.zalnovio.app.layout.LayoutApplier.IconColorApplier;
import com.zalnovio.app.layout.LayoutApplier.SolidBgColorApplier;
import com.zalnovio.app.layout.LayoutApplier.TextColorApplier;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LayoutParser {

	private static final String KEY_BLUR = "blur";

	private static final String KEY_SHADOW = "shadow";

	private static final String KEY_Y = "y";

	private static final String KEY_X = "x";

	private static final String KEY_COLOR = "color";

	private static final String DATA = "data";

	private static final String TYPE = "type";

	private static final String TYPE_SERVER_ICON = "server_icon";

	private static final String TYPE_SVG = "svg";
	
	private static final String TYPE_ICON = "icon";

	private static final String TYPE_TEXT = "text";

	private static final String TYPE_BORDER = "border";

	private static final String TYPE_BACKGROUND = "background";

	private static final String KEY_DELIMITER = "_";

	private static final String TAG = LayoutParser.class.getName();

	/**
	 * Built once by createParsersMap and shared by every parse call. The icon, svg and server_icon
	 * types each get their own IconColorParser instance.
	 */
	private static HashMap<String,ColorParser> mParsersMap ;

	/**
	 * Private, so the class is reached through its static methods, and parse creates the parsers
	 * map itself.
	 */
	private LayoutParser(){
		createParsersMap();
	}

	private static void createParsersMap() {
		// Fills the map only on the first call; later calls keep the existing instances.
		if (mParsersMap==null){
			mParsersMap = new HashMap<String, LayoutParser.ColorParser>();
			mParsersMap.put(TYPE_BACKGROUND, new BackgroundColorParser());
			mParsersMap.put(TYPE_BORDER, new BorderColorParser());
			mParsersMap.put(TYPE_TEXT, new TextColorParser());
			mParsersMap.put(TYPE_ICON, new IconColorParser());
			mParsersMap.put(TYPE_SVG, new IconColorParser());
			mParsersMap.put(TYPE_SERVER_ICON, new IconColorParser());
		}
	}

	/**
	 * Returns an empty map for an empty object. Throws JSONException if any value that is visited
	 * without a "type" key is not itself a JSON object.
	 */
	public static HashMap<String, HashMap<String, ColorApplier>> parse(JSONObject colors) throws JSONException{
		createParsersMap();
		HashMap<String, HashMap<String, ColorApplier>> colorAppliersMap = new HashMap<String, HashMap<String, ColorApplier>>();
		parseRecursive(colorAppliersMap, colors, "clr");
		return colorAppliersMap;
	}

	/**
	 * Objects with a "type" key are leaves that produce appliers. Objects without one are groups
	 * whose children are visited with the key extended, so nesting depth is not limited.
	 */
	private static void parseRecursive( HashMap<String, HashMap<String, ColorApplier>> colorAppliersMap, 
										JSONObject colors,
										String colorKey) throws JSONException {
		Iterator<?> iter = colors.keys();
		while(iter.hasNext()){
			final String key = (String) iter.next();
			// getJSONObject throws when the value is a string, number or array, which aborts the
			// whole parse.
			final JSONObject colorObj = colors.getJSONObject(key);
			String newColorKey = colorKey + KEY_DELIMITER + key;
			if (colorObj.has(TYPE)){
				String type = colorObj.optString(TYPE);
				// An unknown type yields no parser, so the key is silently left out of the result.
				ColorParser colorParser = mParsersMap.get(type);
				HashMap<String, ColorApplier> colorAppliers = null;
				if (colorParser!=null){
					JSONObject colorData = colorObj.optJSONObject(DATA);
					// A missing or non-object "data" also leaves the key out.
					if (colorData != null){
						colorAppliers = new HashMap<String, LayoutApplier.ColorApplier>();
						// Each state is recorded only if its JSON object exists. A parser may
						// still return null, which is stored as a null value under that state
						// name.
						parseState("default", colorParser, colorData, colorAppliers);
						parseState("clicked", colorParser, colorData, colorAppliers);
						parseState("selected", colorParser, colorData, colorAppliers);
						parseState("disabled", colorParser, colorData, colorAppliers);
						parseState("mandatory", colorParser, colorData, colorAppliers);
						parseState("watermark", colorParser, colorData, colorAppliers);
						// "checked" reuses the "selected" JSON but is tagged with state_checked,
						// so one entry in the data serves both states.
						final String stateChecked = "checked";
						JSONObject stateColor = colorData.optJSONObject("selected");
						if (stateColor!=null){
							colorAppliers.put(stateChecked, 
									colorParser.parse(
											stateColor, 
											convertToStateInt(stateChecked)));
						}

					}
				}
				// A leaf with a "data" object but none of the listed states is still stored, with
				// an empty map.
				if (colorAppliers!=null){
					colorAppliersMap.put(newColorKey, colorAppliers);
				}
			}else{
				parseRecursive(colorAppliersMap, colorObj, newColorKey);
			}
		}
	}

	private static void parseState(String state, ColorParser colorParser, JSONObject colorObj, HashMap<String, ColorApplier> colorAppliers) 
			throws JSONException {
		JSONObject stateColor = colorObj.optJSONObject(state);
		if (stateColor!=null){
			colorAppliers.put(state, colorParser.parse(stateColor, convertToStateInt(state)));
		}
	}

	/**
	 * Converts one state's JSON into an applier for the given Android state attribute;
	 * implementations may return null.
	 */
	private interface ColorParser{
		ColorApplier parse(JSONObject colorJsonObj, int state) throws JSONException;
	}

	/**
	 * The nested "type" inside each state picks a solid or gradient background. Any other value,
	 * or none, returns null.
	 */
	private static class BackgroundColorParser implements ColorParser{

		private static final String KEY_LOCATION = "location";
		private static final String KEY_DIAGONAL2 = "diagonal2";
		private static final String KEY_DIAGONAL = "diagonal";
		private static final String KEY_HORIZONTAL = "horizontal";
		private static final String KEY_RADIAL = "radial";
		private static final String KEY_ORIENTATION = "orientation";
		private static final String BG_TYPE_GRADIENT = "gradient";
		private static final String BG_TYPE_SOLID = "solid";

		@Override
		public ColorApplier parse(JSONObject colorJsonObj, int state) throws JSONException {
			ColorApplier colorApplier = null;
			final String backGroundType = colorJsonObj.optString(TYPE);
			if (BG_TYPE_SOLID.equals(backGroundType)){
				colorApplier = parseSolidMetaData(colorJsonObj, state);
			}else if (BG_TYPE_GRADIENT.equals(backGroundType)){
				colorApplier = parseGradientMetaData(colorJsonObj, state);
			}
			return colorApplier;
		}

		private ColorApplier parseSolidMetaData(JSONObject colorData, int state) throws JSONException{
			final String color = colorData.optString(KEY_COLOR);
			ColorApplier applier = null;
			// optString yields "" when "color" is absent, so a missing color gives a null applier.
			if (!"".equals(color)){
				final JSONObject shadow = colorData.optJSONObject(KEY_SHADOW);
				// The shadow variant is built only when a "shadow" object exists; otherwise the
				// plain solid applier is used.
				if (shadow!=null){
					int shadowColor = parseColor(shadow.optString(KEY_COLOR));
					float x = parsePixelSize(shadow.optString(KEY_X));
					float y = parsePixelSize(shadow.optString(KEY_Y));
					float blur = parsePixelSize(shadow.optString(KEY_BLUR));
					applier = new SolidBgColorApplier(parseColor(color), state, shadowColor, blur, x, y);
				}
				if (applier==null)
					applier = new SolidBgColorApplier(parseColor(color), state);

			}
			return applier;
		}

		/**
		 * "orientation", "color" and each item's "color" and "location" are required; getString,
		 * getJSONArray and getDouble throw if any is missing, which fails the whole parse.
		 * Locations are passed on unchanged as floats.
		 */
		private ColorApplier parseGradientMetaData(JSONObject colorData, int state) throws JSONException{
			final String orientationStr = colorData.getString(KEY_ORIENTATION);
			final JSONArray colorsAndPositions = colorData.getJSONArray(KEY_COLOR);
			final int length = colorsAndPositions.length();
			final int[] gradientColors = new int[length];					
			final float[] gradientPositions = new float[length];
			for (int i=0; i < length; i++){
				final JSONObject singleItem = colorsAndPositions.getJSONObject(i);
				gradientColors[i] = parseColor(singleItem.getString(KEY_COLOR));

				gradientPositions[i] = (float) singleItem.getDouble(KEY_LOCATION);
			}
			// Any orientation string not listed here, or the wrong case, stays 0. "horizontal"
			// gives 1, "diagonal" 2, "diagonal2" 3 and "radial" 4.
			int orientation = 0;
			if (KEY_HORIZONTAL.equals(orientationStr)){
				orientation = 1;
			}else if (KEY_DIAGONAL.equals(orientationStr)){
				orientation = 2;
			}else if (KEY_DIAGONAL2.equals(orientationStr)){
				orientation = 3;
			}else if (KEY_RADIAL.equals(orientationStr)){
				orientation = 4;
			}
			return new GradientBgColorApplier(gradientColors, gradientPositions, orientation, state);				
		}

	}

	static class BorderColorParser implements ColorParser{

		private static final String KEY_WIDTH = "width";
		/**
		 * Side order top, bottom, right, left, matching the indexes of the colors and widths
		 * arrays.
		 */
		private final String[] KEY_BORDERS = {"top","bottom","right","left"};

		@Override
		public ColorApplier parse(JSONObject colorJsonObj, int state) throws JSONException {
			final int[] colors = {0,0,0,0};
			// A side that is absent keeps color 0 and width -1.
			final float[] widths = {-1f,-1f,-1f,-1f};
			ColorApplier applier = null;
			// parseState only passes non-null objects, so this branch is not reached from there.
			if (colorJsonObj==null){
				applier = null;
			}
			else{
				for (int i=0; i < 4; i++){
					// isNull is true both for a missing key and for JSON null, so either skips the
					// side. A present side must have "color" and "width", or getString throws.
					if (!colorJsonObj.isNull(KEY_BORDERS[i])) {
						final JSONObject border = colorJsonObj.getJSONObject(KEY_BORDERS[i]);
						colors[i] = parseColor(border.getString(KEY_COLOR));
						widths[i] = parsePixelSize(border.getString(KEY_WIDTH));
						//a width of exactly 1 is widened to 2
						if(widths[i] == 1f)
							widths[i] +=1;
					}
				}
				applier = new BorderColorApplier(colors, widths, state);
			}	
			return applier;
		}

	}

	private static class TextColorParser implements ColorParser{
		@Override
		public ColorApplier parse(JSONObject colorJsonObj, int state) throws JSONException {
			ColorApplier applier = null;
			if (colorJsonObj == null){
				applier = null;
			}
			else{
				// When there is no "shadow" object, all shadow values stay -1. The text color
				// becomes 0 if missing or invalid.
				float x = -1f, y= -1f, blur = -1f;
				int shadowColor = -1;
				int textColor = parseColor(colorJsonObj.optString(KEY_COLOR));
				final JSONObject shadow = colorJsonObj.optJSONObject(KEY_SHADOW);
				if (shadow!=null){
					shadowColor = parseColor(shadow.optString(KEY_COLOR));
					x = parsePixelSize(shadow.optString(KEY_X));
					y = parsePixelSize(shadow.optString(KEY_Y));
					blur = parsePixelSize(shadow.optString(KEY_BLUR));
				}
				applier = new TextColorApplier(textColor, blur, shadowColor, x, y,state);
			}	
			return applier;
		}

	}

	private static class IconColorParser implements ColorParser{
		@Override
		public ColorApplier parse(JSONObject colorJsonObj, int state) throws JSONException {
			ColorApplier applier = null;
			// Returns null when "color" is missing or empty.
			String color = colorJsonObj.optString(KEY_COLOR);
			if (!"".equals(color))
				applier = new IconColorApplier(parseColor(color),state);
			return applier;
		}
	}
	//return the parsed color if the string is not blank and valid
	//in any other case return 0
	private static int parseColor(String color){
		// A leading '#' is added when absent, so "ff0000" becomes "#ff0000". Color.parseColor
		// throws on unknown formats; that is logged and 0 returned, which cannot be told apart
		// from a valid fully transparent "#00000000".
		if (!Utils.Strings.isBlankString(color)){
			if (!color.startsWith("#")){
				color = "#"+color;
			}
			try {
				return Color.parseColor(color);
			} catch (Exception e) {
				Utils.Log.e(TAG, "", e);
			}
		}
		return 0;
	}

	/**
	 * returns pixel size, if no value was set, return 0
	 * if the value can't be parsed return -1
	 */
	public static float parsePixelSize(String width){
		// "12px" gives 12. "8dp" gives convertDpToPx(8). A bare number such as "1.5" is treated as
		// dp. Blank input gives 0.
		float size = 0f;
		try {
			if (Utils.Strings.isBlankString(width)){
				size = 0;
			}
			else if (width.endsWith("px")){
				// Integer.valueOf rejects decimals, so "1.5px" or "1.5dp" throws and gives -1,
				// while a bare "1.5" is accepted.
				size = Integer.valueOf(width.substring(0, width.length() - 2));
			} else if (width.endsWith("dp")) {
				size = Utils.UI.convertDpToPx(Integer.valueOf(width.substring(0, width.length() - 2)));
			} else {
				size = Utils.UI.convertDpToPx(Float.valueOf(width));
			}
		} catch (Exception e) {
			size = -1;
		}
		return size;
	}

	/**
	 * "disabled" and any unrecognised name keep state_empty. "mandatory" and "watermark" map to
	 * the app's own attributes.
	 */
	private static int convertToStateInt(String state){
		int state_attr = android.R.attr.state_empty; 
		if (state.equals("default")){
			state_attr = android.R.attr.state_enabled;
		}
		else if (state.equals("clicked")){
			state_attr = android.R.attr.state_pressed;
		}
		else if (state.equals("selected")){
			state_attr = android.R.attr.state_selected;
		}
		else if (state.equals("checked")){
			state_attr = android.R.attr.state_checked;
		}
		else if (!state.equals("disabled")){
			if (state.equals("mandatory")){
				state_attr = R.attr.state_mandatory;
			}
			else if (state.equals("watermark")){
				state_attr = R.attr.state_watermark;
			}
		}
		return state_attr;
	}
}
