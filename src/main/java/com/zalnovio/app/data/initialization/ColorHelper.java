/*
 * Converts colour strings between hex and HSL forms and adjusts their hue, saturation, lightness
 * and alpha. Each public adjuster follows the same path: hexToRgba parses the string, rgbToHsl
 * converts it, components are changed, and hslToRgb and rgbaToHex turn it back into a string.
 * Inputs and outputs are therefore both hex strings with an optional leading alpha pair. Rgba
 * carries channels on a 0..255 scale, while Hsla holds h, s and l on a 0..1 scale. The adjustment
 * values come from JSON arrays and objects passed in by the caller.
 */
package com.zalnovio.app.data.initialization;

import com.zalnovio.app.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ColorHelper {
	 private final static String HEX_STRING = "0123456789ABCDEF";
	 private final static int HEX_LIMIT = 255;

	 
	 /**
	  * Multiplies hue, saturation and lightness by h, s and l and caps each at 1, so a factor of 0
	  * sets that component to 0; for example, lightness 0.4 with l=1.5 becomes 0.6. Only a
	  * positive a scales alpha, capped at 255, so a=0 keeps the input's alpha.
	  */
	 public static String hsla(String color, double h, double s, double l, double a) {

		 Rgba rgba = hexToRgba(color);
		 Hsla hslaColor = rgbToHsl(rgba);
		 hslaColor.h = Math.min(1, hslaColor.h * h);
		 hslaColor.s = Math.min(1, hslaColor.s * s);
		 hslaColor.l = Math.min(1, hslaColor.l * l);
		 
		  Rgba res = hslToRgb(hslaColor);
		  // Overwrites the alpha that hslToRgb computed, so the result starts from the input's
		  // exact 0..255 alpha before any scaling.
		  res.a = rgba.a;
		 

		 if (a > 0) {
			 res.a = Math.min(HEX_LIMIT, res.a * a);
		 }
		 
		 return rgbaToHex(res); 
	 }
	 
	 /**
	  * Always returns four slots. Entries the array lacks stay 0, and so do entries that cannot be
	  * read as a number; those are also logged.
	  */
	 public static double[] returnDoubleParams(JSONArray params){
		 	double[] values = new double[4];
			for(int i=0; i<params.length(); i++){
				try {
					values[i] = params.getDouble(i);
				} catch (JSONException jexception) {
					try {
						values[i] = params.getInt(i);
					} catch (JSONException e) {
						Utils.Log.e("ColorHelper class", "Error in returnDoubleParams function");
					}
				}	
			}
		 
			return values;
	 }
	 
	 
	 
	 /**
	  * Uses the hsla_h factors when the colour's lightness (0..1) is at least lt, and the hsla_l
	  * factors otherwise, then applies them to the original string through hsla.
	  */
	 public static String t_hsla(String color, double lt, JSONArray hsla_l, JSONArray hsla_h) {
		 String s;
		 Rgba rgba = hexToRgba(color);
		 Hsla hslaColor = rgbToHsl(rgba);
		 double[] params;
		 
		 if (hslaColor.l >= lt) 
		 {
		   params = returnDoubleParams(hsla_h);
		   s = hsla(color, params[0], params[1], params[2], params[3]);
		 } 
		 else 
		 {
		   params = returnDoubleParams(hsla_l);
		   s = hsla(color, params[0], params[1], params[2], params[3]);
		 }
		 
		 return s;
	 }
	 
	 
	 
	 
	 /**
	  * Applies only the first preset that qualifies; a preset without "if" always qualifies. Each
	  * "h", "s", "l" or "a" object the preset contains is fed through calc for that component. If
	  * no preset qualifies, the colour is only round-tripped through HSL.
	  */
	 public static String process_hsla(String color, JSONArray params) {
		 Hsla hslaColor;
		 Rgba rgba = hexToRgba(color);
		 hslaColor = rgbToHsl(rgba);
		 
		 JSONObject adjustment = null;
		 
		 for (int i = 0; i < params.length(); i++) {
			 boolean hasIf = false;
			 Double lightnessLimit; 
			 JSONObject preset = params.optJSONObject(i);
			 hasIf = preset.has("if");
			 lightnessLimit = preset.optDouble("if", -1);
			 
			 // a conditional preset applies only when the lightness is below its "if" value
			 if (hasIf && (lightnessLimit == -1 || !(hslaColor.l < lightnessLimit))) {
				 continue;
			 }
			 
			 if ((adjustment = preset.optJSONObject("h")) != null) { 
				 hslaColor.h = calc(hslaColor.h, adjustment);
			 }
			 if ( (adjustment = preset.optJSONObject("s")) != null ) {
				 hslaColor.s = calc(hslaColor.s, adjustment);
			 }
			 if ( (adjustment = preset.optJSONObject("l")) != null) {
				 hslaColor.l = calc(hslaColor.l, adjustment);
			 }
			 if ((adjustment = preset.optJSONObject("a")) != null) {
				 hslaColor.a = calc(hslaColor.a, adjustment);
			 }	
			 // Stopping after the first applied preset means the order of params sets priority.
			 break;
		 }
		 
		  Rgba res = hslToRgb(hslaColor);
				  
		  return rgbaToHex(res);
	 }
	 
	 /**
	  * Applies mul and then add, using whichever are present, and clamps the result to 0..1. For
	  * example, 0.4 with mul 1.5 and add -0.1 gives 0.5, while mul 3 alone would give 1.2, clamped
	  * to 1.
	  */
	 private static double calc(double value, JSONObject object) {
		 Double add = null, mul = null;
		 
		 if (object.has("add")) {
			 add = object.optDouble("add"); 
		 }
		 
		 if (object.has("mul")) {
			 mul = object.optDouble("mul");  
		 }
		 
		 if (mul != null && add != null) {
			 value = (value * mul) + add;
		 } else if (mul != null) {
			 value = value * mul;
		 } else if (add != null) {
			 value = value + add;
		 }
		 
		 if (value > 1) {
			 value = 1;
		 } else if (value < 0) {
			 value = 0; 
		 }
		 
		 return value;
		 
	 }
	 
	 
     /**
      * Accepts an optional leading '#'. Six digits are read as RRGGBB with alpha 255; a longer
      * string takes its first two digits as alpha, as in AARRGGBB.
      */
     public static Rgba hexToRgba(String hex) {

         if (hex.charAt(0) == '#') {
           hex = hex.substring(1);
         }

         Rgba rgba = new Rgba(HEX_LIMIT, 0.0, 0.0, 0.0);
         int offset = 0;

         if (hex.length() > 6) {
        	 rgba.a = Integer.parseInt(hex.substring(offset, 2),16);
             offset = 2;
         }

         rgba.r = Integer.parseInt(hex.substring(offset, offset + 2),16);
         rgba.g = Integer.parseInt(hex.substring(offset + 2, offset + 4),16);
         rgba.b = Integer.parseInt(hex.substring(offset + 4, offset + 4 + 2),16);

         return rgba;
         
     }
     
     public static String rgbaToHex(Rgba rgba) {
    	 String hex = "#";
    	 
    	 // An alpha of exactly 0 is written as FF, so such a value comes out opaque.
    	 if (rgba.a == 0) {
    		 hex = hex + toHex(HEX_LIMIT);
    	 } else {
    		 hex = hex + toHex(rgba.a);
    	 }
         
    	 hex = hex + toHex(rgba.r);
    	 hex = hex + toHex(rgba.g);
    	 hex = hex + toHex(rgba.b);
         
         return hex;
      }
     
     /**
      * Clamps to 0..255, truncates, and emits two uppercase digits. For example, 200 gives 'C'
      * from (200-8)/16 = 12 and '8' from 200 % 16, producing "C8".
      */
     private static String toHex(double n) {
    	 n = Math.max(0, Math.min(n, HEX_LIMIT));
         int intValue = (int) n;
         return String.valueOf(HEX_STRING.charAt((intValue - (intValue % 16)) / 16)) + HEX_STRING.charAt(intValue % 16);
     }
         
     /**
      * Scales every channel to 0..1, alpha included, and derives HSL from the largest and smallest
      * channel. For example, r=1, g=0.5, b=0 gives l=0.5, s=1 and h=0.5/6 ≈ 0.083.
      */
     public static Hsla rgbToHsl(Rgba rgba) {

         double r = rgba.r / HEX_LIMIT,
                 g = rgba.g / HEX_LIMIT,
                 b = rgba.b / HEX_LIMIT, 
                 a = rgba.a / HEX_LIMIT;
         
         double max = Math.max(r, g);
         max = Math.max(max, b);
         
         double	min = Math.min(r, g);
         min = Math.min(min, b);
                 
         double h = (max + min) / 2.0;
         double l = (max + min) / 2.0;
         double s;

         // Equal channels mean grey; hue is undefined there, so it is set to 0 along with
         // saturation.
         if (max == min) {
           s = h = 0; // achromatic
         } else {
           double d = max - min;
           s = l > 0.5 ? d / (2 - max - min) : d / (max + min);

           if (max == r) {
        	   // Adding 6 when g<b keeps the red-sector hue non-negative before the division by 6.
        	   h = (g - b) / d + (g < b ? 6 : 0);
           } else if (max == g) {
        	   h = (b - r) / d + 2;
           } else if(max == b){
        	   h = (r - g) / d + 4;
           }
           
           h /= 6;
         }

         return new Hsla(h, s, l, a);
       }


     /**
      * Rebuilds 0..255 channels from h, s and l, with hue offsets of +1/3 and -1/3 selecting red
      * and blue. Alpha is scaled back from 0..1 to 0..255.
      */
     public static Rgba hslToRgb(Hsla hslaColor) {
         
         double h = hslaColor.h,
         	    s = hslaColor.s,
         	    l = hslaColor.l,
         	    b,g,r;

         if (s == 0) {
        	 b = r = g = l; // achromatic
         } else {
           double p, q;

           q = l < 0.5 ? l * (1 + s) : l + s - l * s;
           p = 2 * l - q;
           r = hue2rgb(p, q, h + 1f/3);
           g = hue2rgb(p, q, h);
           b = hue2rgb(p, q, h - 1f/3);
         }

         return new Rgba(hslaColor.a*HEX_LIMIT, r*HEX_LIMIT, g*HEX_LIMIT, b*HEX_LIMIT);
       }

     /**
      * Wraps t into 0..1 once, then reads one channel off the piecewise-linear hue curve that runs
      * between p and q.
      */
     public static double hue2rgb(double p, double q, double t) {
	        if (t < 0) t += 1;
	        if (t > 1) t -= 1;
	        if (t < 1f/6) return p + (q - p) * 6 * t;
	        if (t < .5) return q;
	        if (t < 2f/3) return p + (q - p) * (2f/3 - t) * 6;
			return p;
      }

	 
	 private static class Rgba{
		 public double a;
		 public double r;
		 public double g;
		 public double b;
		 
		 /**
		  * Takes its arguments in a, r, g, b order, not r, g, b, a.
		  */
		 private Rgba ( double a, double r, double g, double b) {
			 this.a = a;
			 this.r = r;
			 this.g = g;
			 this.b = b;
		 }
	 }
	 
	 private static class Hsla {
		 public double h;
		 public double s;
		 public double l;
		 
		 /**
		  * The -1 default is always replaced by the constructor, which every instance goes
		  * through.
		  */
		 public double a = -1;
		 
		 private Hsla(double h, double s, double l, double a) {
			 this.h = h;
			 this.s = s;
			 this.l = l;
			 this.a = a;
		 }
	 }
	 
}
