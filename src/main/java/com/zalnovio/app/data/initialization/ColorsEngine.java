/*
 * Walks a JSON template and replaces colour specifications with concrete hex colours worked out
 * from a named palette. replaceTemplateWithColors recurses through nested objects and through
 * "color" arrays. parseColorJson resolves each "color" object by looking up a base colour in the
 * palette and passing it to ColorHelper's adjusters. The template is changed in place, and the
 * same object is returned.
 */
package com.zalnovio.app.data.initialization;

import com.zalnovio.app.ParseUtils;
import com.zalnovio.app.Utils;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ColorsEngine {
	
	/**
	 * Visits only nested JSONObject values and the objects inside a "color" array; arrays under
	 * any other key are not searched.
	 */
	public static JSONObject replaceTemplateWithColors(JSONObject template , JSONObject colors){
		Iterator<String> iter = template.keys();
		
		while(iter.hasNext()){
			String next = iter.next();
			Object iterObject = template.opt(next);
			
			if(next.equals("color")){
				if(!(iterObject instanceof String)){// string colors are left unchanged
					if(iterObject instanceof JSONObject){
						//change to new color
						JSONObject colorObject = (JSONObject)iterObject;

						String newColor = parseColorJson(colors,colorObject);
						try{
							// putOpt ignores a null value, so a colour that could not be resolved
							// leaves the original object in place.
							template.putOpt("color", newColor);	
						}catch (JSONException e) {
							Utils.Log.e("ColorsEngine class", "Error while removing color Json");
						}
					}
					else if(iterObject instanceof JSONArray){
						JSONArray iterArray = (JSONArray)iterObject;
						for(int j = 0; j<iterArray.length();j++){
							JSONObject object = iterArray.optJSONObject(j);
							if(object != null){
								replaceTemplateWithColors(object,colors);
							}
						}
					}

				}
			
			}
			else{
				if(iterObject instanceof JSONObject){
					replaceTemplateWithColors((JSONObject) iterObject , colors);
				}
			}
		}
		return template;
	}

	/**
	 * Uses only the first element of a "_replace" array, whose "param" names the palette key for
	 * the base colour. Returns null when "_replace" is missing or its first entry is not an
	 * object.
	 */
	private static String parseColorJson(JSONObject colors, JSONObject colorObject) {
		//check which key exists, then get its value and pass it to the ColorHelper class
		String newColor = null;
		
		if( colorObject.has("_replace")){
			JSONArray replaceArray = colorObject.optJSONArray("_replace");
			JSONObject replaceObject = null;
			
			try {
				replaceObject = replaceArray.getJSONObject(0);
			} catch (JSONException e) {
				Utils.Log.e("Color Engine Class", "Error while retrieving the replace JSONObject");
			}
			
			if(replaceObject != null){ //we have the object
				String colorParam = ParseUtils.getStringValueNotNull(replaceObject, "param");
				JSONArray params = replaceObject.optJSONArray("params");				
				String amsColor = ParseUtils.getStringValueNotNull(colors, colorParam);
				// Without "fn", "params" holds conditional presets for process_hsla; if there are
				// no params, the palette colour is returned unchanged.
				if(!replaceObject.has("fn")){
					if(params != null){
						newColor = ColorHelper.process_hsla(amsColor, params);
					}else{
						newColor = ParseUtils.getStringValueNotNull(colors, colorParam);
					}
				}
				else{//function exist
					if(ParseUtils.getStringValueNotNull(replaceObject, "fn").equals("hsla")){
						double[] doubleParams = ColorHelper.returnDoubleParams(params);
						newColor = ColorHelper.hsla(amsColor, doubleParams[0], doubleParams[1], doubleParams[2], doubleParams[3]);
					}else{ // it's t_hsla function
						try {
							// Reads params as the threshold, then the low-lightness factors, then
							// the high-lightness factors, matching the argument order of t_hsla.
							newColor = ColorHelper.t_hsla(amsColor, params.getDouble(0), params.getJSONArray(1), params.getJSONArray(2));
						} catch (JSONException e) {
							Utils.Log.e("Color Engine Class", "Error while trying to call t_hsla function");
						}
					}
				}
			}
		}	
		return newColor;
	}
}
