package com.zalnovio.app.layout;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.StateSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalnovio.app.R;
import com.zalnovio.app.Utils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Applies the colors of the app's style template (parsed by {@link LayoutParser})
 * to views whose String tag holds "clr_..." tokens.
 */
public class LayoutApplier {

	private static final String TAG = LayoutApplier.class.getName();
	private static final String TAG_COLOR_PREFIX = "clr_";
	private static final String TAG_ROUND_EDGES = "round_edges_";
	private static final String TAG_SHAPE_CIRCLE = "shape_circle";

	private static final String STATE_DEFAULT = "default";

	//the smallest shadow radius that is still drawn (a radius of 0 removes the shadow)
	private static final float MIN_SHADOW_RADIUS = 0.01f;

	//state attributes in matching order: disabled first, the default (enabled) state last
	private static final int[] STATES = {
			android.R.attr.state_empty,
			android.R.attr.state_pressed,
			android.R.attr.state_selected,
			android.R.attr.state_checked,
			R.attr.state_mandatory,
			R.attr.state_watermark,
			android.R.attr.state_enabled};

	private static final int DISABLED = 0;
	private static final int WATERMARK = STATES.length - 2;
	private static final int DEFAULT = STATES.length - 1;

	private static LayoutApplier mInstance;

	private volatile HashMap<String, HashMap<String, ColorApplier>> mColorAppliers = new HashMap<String, HashMap<String, ColorApplier>>();

	private LayoutApplier(){
	}

	public static synchronized LayoutApplier getInstance(){
		if (mInstance == null){
			mInstance = new LayoutApplier();
		}
		return mInstance;
	}

	public void setColorAppliers(HashMap<String, HashMap<String, ColorApplier>> colorAppliers){
		mColorAppliers = colorAppliers != null ? colorAppliers : new HashMap<String, HashMap<String, ColorApplier>>();
	}

	/** applies the template colors to root and all its descendants */
	public void applyColors(View root){
		if (root == null || mColorAppliers.isEmpty())
			return;
		try {
			applyToView(root);
		} catch (Exception e) {
			Utils.Log.e(TAG, "failed applying colors to " + root, e);
		}
		if (root instanceof ViewGroup){
			final ViewGroup group = (ViewGroup) root;
			for (int i = 0; i < group.getChildCount(); i++){
				applyColors(group.getChildAt(i));
			}
		}
	}

	/** the main color of the tag's applier for the state (first color of a gradient), 0 if none */
	public int getColorForTag(String tag, String state){
		final HashMap<String, ColorApplier> appliers = tag != null ? mColorAppliers.get(tag) : null;
		final ColorApplier applier = appliers != null ? appliers.get(state) : null;
		return applier != null ? applier.mColor : 0;
	}

	public int getDefaultBgColorForTag(String tag){
		return getColorForTag(tag, STATE_DEFAULT);
	}

	/** the default color of the first "clr_" token in the view's tag, 0 if none */
	public int getDefaultBgColorForView(View v){
		if (v != null && v.getTag() instanceof String){
			for (String token : ((String) v.getTag()).trim().split("\\s+")){
				if (token.startsWith(TAG_COLOR_PREFIX))
					return getDefaultBgColorForTag(token);
			}
		}
		return 0;
	}

	/** the default color of the first text token in the view's tag, 0 if none */
	public int getDefaultTextColorForView(View v){
		if (v != null && v.getTag() instanceof String){
			for (String token : ((String) v.getTag()).trim().split("\\s+")){
				final HashMap<String, ColorApplier> appliers = mColorAppliers.get(token);
				final ColorApplier applier = appliers != null ? appliers.get(STATE_DEFAULT) : null;
				if (applier != null && applier.kind() == ColorApplier.TEXT)
					return applier.mColor;
			}
		}
		return 0;
	}

	/** colors a divider with the tag's color, fading to transparent along the reading direction */
	public void setListDividerForTag(View divider, String tag, boolean ltr){
		final int color = getDefaultBgColorForTag(tag);
		if (divider == null || color == 0)
			return;
		divider.setBackground(new GradientDrawable(
				ltr ? GradientDrawable.Orientation.LEFT_RIGHT : GradientDrawable.Orientation.RIGHT_LEFT,
				new int[]{color, color & 0x00FFFFFF}));
	}

	private void applyToView(View view){
		if (!(view.getTag() instanceof String))
			return;
		//appliers by kind (FILL, BORDER, TEXT, ICON) and by state index
		final ColorApplier[][] appliers = new ColorApplier[4][STATES.length];
		float[] radii = null;
		boolean circle = false;
		for (String token : ((String) view.getTag()).trim().split("\\s+")){
			final HashMap<String, ColorApplier> tagAppliers = mColorAppliers.get(token);
			if (tagAppliers != null){
				for (ColorApplier applier : tagAppliers.values()){
					final int index = applier != null ? stateIndex(applier.mState) : -1;
					if (index >= 0)
						appliers[applier.kind()][index] = applier;
				}
			}else if (token.startsWith(TAG_ROUND_EDGES)){
				radii = parseRadii(token);
			}else if (TAG_SHAPE_CIRCLE.equals(token)){
				circle = true;
			}
		}
		final ColorApplier[] fill = appliers[ColorApplier.FILL], border = appliers[ColorApplier.BORDER];
		if (countStates(fill, true) + countStates(border, true) > 0){
			final StateListDrawable background = new StateListDrawable();
			for (int i = 0; i < STATES.length; i++){
				if (fill[i] != null || border[i] != null){
					//a state missing its fill or border takes the default one
					background.addState(stateSpec(i), createBackground(fill[i] != null ? fill[i] : fill[DEFAULT],
							(BorderColorApplier) (border[i] != null ? border[i] : border[DEFAULT]), radii, circle));
				}
			}
			if (fill[DEFAULT] != null || border[DEFAULT] != null){
				background.addState(StateSet.WILD_CARD,
						createBackground(fill[DEFAULT], (BorderColorApplier) border[DEFAULT], radii, circle));
			}
			view.setBackground(background);
		}
		if (view instanceof TextView){
			applyText((TextView) view, appliers[ColorApplier.TEXT]);
		}
		if (view instanceof ImageView && countStates(appliers[ColorApplier.ICON], true) > 0){
			applyIcon((ImageView) view, appliers[ColorApplier.ICON]);
		}
	}

	private static void applyText(TextView textView, ColorApplier[] text){
		if (text[WATERMARK] != null){
			textView.setHintTextColor(text[WATERMARK].mColor);
		}
		if (countStates(text, true) > 0){
			textView.setTextColor(buildColorList(text, textView.getTextColors().getDefaultColor()));
		}
		final ShadowColorApplier shadow = (ShadowColorApplier) text[DEFAULT];
		if (shadow != null && shadow.hasShadow()){
			textView.setShadowLayer(Math.max(shadow.mBlur, MIN_SHADOW_RADIUS), shadow.mX, shadow.mY, shadow.mShadowColor);
		}
	}

	private static void applyIcon(ImageView imageView, ColorApplier[] icons){
		if (countStates(icons, false) > 0){
			//a transparent SRC_ATOP tint leaves the icon untouched in states without a color
			imageView.clearColorFilter();
			imageView.setImageTintList(buildColorList(icons, Color.TRANSPARENT));
			imageView.setImageTintMode(PorterDuff.Mode.SRC_ATOP);
		}else{
			imageView.setImageTintList(null);
			imageView.setColorFilter(icons[DEFAULT].mColor, PorterDuff.Mode.SRC_ATOP);
		}
	}

	/** the number of states with an applier, the watermark excluded */
	private static int countStates(ColorApplier[] appliers, boolean withDefault){
		int count = 0;
		for (int i = 0; i < STATES.length; i++){
			if (appliers[i] != null && i != WATERMARK && (withDefault || i != DEFAULT))
				count++;
		}
		return count;
	}

	/** the non default states (watermark excluded), then the default color for any other state */
	private static ColorStateList buildColorList(ColorApplier[] appliers, int fallbackColor){
		final int count = countStates(appliers, false);
		final int[][] specs = new int[count + 1][];
		final int[] colors = new int[count + 1];
		for (int i = 0, j = 0; i < DEFAULT; i++){
			if (i != WATERMARK && appliers[i] != null){
				specs[j] = stateSpec(i);
				colors[j++] = appliers[i].mColor;
			}
		}
		specs[count] = StateSet.WILD_CARD;
		colors[count] = appliers[DEFAULT] != null ? appliers[DEFAULT].mColor : fallbackColor;
		return new ColorStateList(specs, colors);
	}

	private static int[] stateSpec(int index){
		return index == DISABLED ? new int[]{-android.R.attr.state_enabled} : new int[]{STATES[index]};
	}

	private static int stateIndex(int state){
		for (int i = 0; i < STATES.length; i++){
			if (STATES[i] == state)
				return i;
		}
		return -1;
	}

	/** round_edges_T_R_B_L: radii in dp of the top-left, top-right, bottom-right and bottom-left corners */
	private static float[] parseRadii(String token){
		final String[] parts = token.substring(TAG_ROUND_EDGES.length()).split("_");
		final float[] radii = new float[8];
		try {
			for (int i = 0; i < radii.length; i++){
				radii[i] = Utils.UI.convertDpToPx(Float.parseFloat(parts[Math.min(i / 2, parts.length - 1)]));
			}
		} catch (NumberFormatException e) {
			Utils.Log.w(TAG, "bad corners tag " + token);
			return null;
		}
		return radii;
	}

	/** one state's background: the fill shape, a shadow copy offset below it and the borders above it */
	private static Drawable createBackground(ColorApplier fill, BorderColorApplier border, float[] radii, boolean circle){
		final ArrayList<Drawable> layers = new ArrayList<Drawable>();
		final ArrayList<int[]> insets = new ArrayList<int[]>();
		final GradientDrawable shape = fill instanceof GradientBgColorApplier
				? ((GradientBgColorApplier) fill).createShape() : new GradientDrawable();
		if (fill != null && !(fill instanceof GradientBgColorApplier)){
			shape.setColor(fill.mColor);
		}
		final ShadowColorApplier shadow = fill instanceof ShadowColorApplier ? (ShadowColorApplier) fill : null;
		if (shadow != null && shadow.hasShadow()){
			//GradientDrawable has no blur: the shadow is a plain copy of the shape in the shadow color
			final int x = Math.round(shadow.mX), y = Math.round(shadow.mY);
			final GradientDrawable shadowShape = new GradientDrawable();
			shadowShape.setColor(shadow.mShadowColor);
			addLayer(layers, insets, shapeOf(shadowShape, radii, circle), Math.max(x, 0), Math.max(y, 0), Math.max(-x, 0), Math.max(-y, 0));
			addLayer(layers, insets, shapeOf(shape, radii, circle), Math.max(-x, 0), Math.max(-y, 0), Math.max(x, 0), Math.max(y, 0));
		}else{
			addLayer(layers, insets, shapeOf(shape, radii, circle), 0, 0, 0, 0);
		}
		if (border != null && border.isUniform()){
			shape.setStroke(Math.round(border.mWidths[0]), border.mColors[0]);
		}else if (border != null){
			for (int side = 0; side < 4; side++){
				final int width = Math.round(border.mWidths[side]);
				if (width > 0){
					//a full stroke, pushed out of the bounds on the other three sides (order: top, bottom, right, left)
					final GradientDrawable line = shapeOf(new GradientDrawable(), radii, circle);
					line.setStroke(width, border.mColors[side]);
					addLayer(layers, insets, line, side == 3 ? 0 : -width, side == 0 ? 0 : -width,
							side == 2 ? 0 : -width, side == 1 ? 0 : -width);
				}
			}
		}
		final LayerDrawable background = new LayerDrawable(layers.toArray(new Drawable[layers.size()]));
		for (int i = 0; i < insets.size(); i++){
			final int[] inset = insets.get(i);
			background.setLayerInset(i, inset[0], inset[1], inset[2], inset[3]);
		}
		return background;
	}

	private static void addLayer(ArrayList<Drawable> layers, ArrayList<int[]> insets, Drawable layer,
			int left, int top, int right, int bottom){
		layers.add(layer);
		insets.add(new int[]{left, top, right, bottom});
	}

	private static GradientDrawable shapeOf(GradientDrawable shape, float[] radii, boolean circle){
		if (circle){
			shape.setShape(GradientDrawable.OVAL);
		}else if (radii != null){
			shape.setCornerRadii(radii);
		}
		return shape;
	}

	abstract static class ColorApplier {
		static final int FILL = 0, BORDER = 1, TEXT = 2, ICON = 3;
		final int mState;
		final int mColor; //the main color: the first one of a gradient or of a border

		ColorApplier(int color, int state){
			mColor = color;
			mState = state;
		}

		/** which part of a view the applier colors */
		int kind(){
			return FILL;
		}
	}

	abstract static class ShadowColorApplier extends ColorApplier {
		final int mShadowColor;
		final float mBlur, mX, mY;

		ShadowColorApplier(int color, int state, int shadowColor, float blur, float x, float y){
			super(color, state);
			//the parser marks a missing text shadow with a -1 color and blur
			mShadowColor = shadowColor == -1 && blur == -1f ? 0 : shadowColor;
			mBlur = Math.max(blur, 0f);
			mX = x;
			mY = y;
		}

		boolean hasShadow(){
			return Color.alpha(mShadowColor) != 0 && (mBlur > 0 || mX != 0 || mY != 0);
		}
	}

	static class SolidBgColorApplier extends ShadowColorApplier {
		SolidBgColorApplier(int color, int state){
			super(color, state, 0, 0f, 0f, 0f);
		}

		SolidBgColorApplier(int color, int state, int shadowColor, float blur, float x, float y){
			super(color, state, shadowColor, blur, x, y);
		}
	}

	static class TextColorApplier extends ShadowColorApplier {
		TextColorApplier(int color, float blur, int shadowColor, float x, float y, int state){
			super(color, state, shadowColor, blur, x, y);
		}

		@Override
		int kind(){
			return TEXT;
		}
	}

	static class IconColorApplier extends ColorApplier {
		IconColorApplier(int color, int state){
			super(color, state);
		}

		@Override
		int kind(){
			return ICON;
		}
	}

	static class GradientBgColorApplier extends ColorApplier {
		//by orientation index: 0 vertical, 1 horizontal, 2 diagonal (top left to bottom right), 3 diagonal2; 4 is radial
		private static final GradientDrawable.Orientation[] ORIENTATIONS = {GradientDrawable.Orientation.TOP_BOTTOM,
				GradientDrawable.Orientation.LEFT_RIGHT, GradientDrawable.Orientation.TL_BR, GradientDrawable.Orientation.BL_TR};
		private static final int RADIAL = 4;
		private final int[] mColors;
		private final float[] mPositions;
		private final int mOrientation;

		GradientBgColorApplier(int[] colors, float[] positions, int orientation, int state){
			super(colors.length > 0 ? colors[0] : 0, state);
			mColors = colors;
			mPositions = validPositions(positions, colors.length) ? positions : null;
			mOrientation = orientation;
		}

		private static boolean validPositions(float[] positions, int count){
			if (positions == null || positions.length != count)
				return false;
			for (float position : positions){
				if (position < 0f || position > 1f)
					return false;
			}
			return true;
		}

		GradientDrawable createShape(){
			final GradientDrawable shape;
			if (mOrientation == RADIAL){
				//the radius is in pixels: follow the size of the drawable
				shape = new GradientDrawable(){
					@Override
					protected void onBoundsChange(Rect r){
						setGradientRadius(Math.max(1f, Math.max(r.width(), r.height()) / 2f));
						super.onBoundsChange(r);
					}
				};
				shape.setGradientType(GradientDrawable.RADIAL_GRADIENT);
			}else{
				shape = new GradientDrawable();
				shape.setOrientation(ORIENTATIONS[Math.max(0, Math.min(mOrientation, ORIENTATIONS.length - 1))]);
			}
			if (mColors.length < 2){
				shape.setColor(mColor);
			}else if (mPositions != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
				shape.setColors(mColors, mPositions);
			}else{
				shape.setColors(mColors);
			}
			return shape;
		}
	}

	static class BorderColorApplier extends ColorApplier {
		final int[] mColors;   //top, bottom, right, left
		final float[] mWidths; //-1 for no border on that side

		BorderColorApplier(int[] colors, float[] widths, int state){
			super(firstVisible(colors, widths), state);
			mColors = colors;
			mWidths = widths;
		}

		private static int firstVisible(int[] colors, float[] widths){
			for (int i = 0; i < widths.length; i++){
				if (widths[i] > 0)
					return colors[i];
			}
			return 0;
		}

		@Override
		int kind(){
			return BORDER;
		}

		/** all four sides have the same width and color, so the border can follow the shape */
		boolean isUniform(){
			for (int i = 1; i < 4; i++){
				if (mWidths[i] != mWidths[0] || mColors[i] != mColors[0])
					return false;
			}
			return mWidths[0] > 0;
		}
	}
}
