/*
 * Decides how each drawable resource id is tinted. It can give a color state list, put a color
 * filter on the drawable itself, tint the named layers of seekbar and rating bar layer drawables,
 * override the tint mode, or build the drawable outright. Ids are matched against single constants
 * or against the id arrays below through containsResId. Every method returns null or false for an
 * id it does not handle, so the caller can fall back to its own handling. Colors are theme
 * attributes resolved against the given context. createRatingBarDrawable sets the same layer ids
 * that tintLayeredDrawable later looks up.
 */
package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

public class DrawableTintDelegate implements TintDelegate {
    /**
     * Checkbox and radio button drawables, including the animated ones. getTintList gives them the
     * abc_tint_btn_checkable list.
     */
    public final int[] checkableTintIds = {AbcDrawableIds.abc_btn_check_material, AbcDrawableIds.abc_btn_radio_material,
            AbcDrawableIds.abc_btn_check_material_anim, AbcDrawableIds.abc_btn_radio_material_anim};
    /**
     * tintDrawable gives these ids a color filter from the theme's colorControlActivated, using
     * the default tint mode.
     */
    public final int[] colorControlActivatedIds = {AbcDrawableIds.abc_textfield_activated_mtrl_alpha,
            AbcDrawableIds.abc_textfield_search_activated_mtrl_alpha, AbcDrawableIds.abc_cab_background_top_mtrl_alpha,
            AbcDrawableIds.abc_text_cursor_material, AbcDrawableIds.abc_text_select_handle_left_mtrl,
            AbcDrawableIds.abc_text_select_handle_middle_mtrl, AbcDrawableIds.abc_text_select_handle_right_mtrl};
    /**
     * tintDrawable gives these ids a color filter from the theme's colorControlNormal.
     */
    public final int[] colorControlNormalIds = {AbcDrawableIds.abc_textfield_search_default_mtrl_alpha,
            AbcDrawableIds.abc_textfield_default_mtrl_alpha, AbcDrawableIds.abc_ab_share_pack_mtrl_alpha};
    /**
     * getTintList gives these ids the abc_tint_default color list.
     */
    public final int[] defaultTintIds = {AbcDrawableIds.abc_tab_indicator_material, AbcDrawableIds.abc_textfield_search_material};
    /**
     * tintDrawable gives these ids a filter from the theme's colorBackground in MULTIPLY mode, not
     * the default mode.
     */
    public final int[] multiplyTintIds = {AbcDrawableIds.abc_popup_background_mtrl_mult,
            AbcDrawableIds.abc_cab_background_internal_bg, AbcDrawableIds.abc_menu_hardkey_panel_mtrl_mult};
    /**
     * getTintList gives these ids the theme's colorControlNormal as a state list, not a fixed
     * resource list.
     */
    public final int[] tintIconIds = {AbcDrawableIds.abc_ic_commit_search_api_mtrl_alpha,
            AbcDrawableIds.abc_seekbar_tick_mark_material, AbcDrawableIds.abc_ic_menu_share_mtrl_alpha,
            AbcDrawableIds.abc_ic_menu_copy_mtrl_am_alpha, AbcDrawableIds.abc_ic_menu_cut_mtrl_alpha,
            AbcDrawableIds.abc_ic_menu_selectall_mtrl_alpha, AbcDrawableIds.abc_ic_menu_paste_mtrl_am_alpha};

    public DrawableTintDelegate() {
    }

    @Override
    public ColorStateList getTintList(Context context, int resId) {
        if (resId == AbcDrawableIds.abc_edit_text_material) {
            return DrawableResources.getColorStateList(context, AbcColorListIds.abc_tint_edittext);
        }
        if (resId == AbcDrawableIds.abc_switch_track_mtrl_alpha) {
            return DrawableResources.getColorStateList(context, AbcColorListIds.abc_tint_switch_track);
        }
        if (resId == AbcDrawableIds.abc_switch_thumb_material) {
            // The switch thumb list is built in code, and getTintMode gives this same id MULTIPLY
            // mode.
            return createSwitchTintList(context);
        }
        if (resId == AbcDrawableIds.abc_btn_default_mtrl_shape) {
            return createDefaultButtonTintList(context);
        }
        if (resId == AbcDrawableIds.abc_btn_borderless_material) {
            return createButtonBorderlessTintList(context);
        }
        if (resId == AbcDrawableIds.abc_btn_colored_material) {
            return createColoredButtonTintList(context);
        }
        if (resId == AbcDrawableIds.abc_spinner_mtrl_am_alpha || resId == AbcDrawableIds.abc_spinner_textfield_background_material) {
            return DrawableResources.getColorStateList(context, AbcColorListIds.abc_tint_spinner);
        }
        if (containsResId(this.tintIconIds, resId)) {
            return ThemeColorUtils.getThemeAttrColorStateList(context, AbcAttrIds.colorControlNormal);
        }
        if (containsResId(this.defaultTintIds, resId)) {
            return DrawableResources.getColorStateList(context, AbcColorListIds.abc_tint_default);
        }
        if (containsResId(this.checkableTintIds, resId)) {
            return DrawableResources.getColorStateList(context, AbcColorListIds.abc_tint_btn_checkable);
        }
        if (resId == AbcDrawableIds.abc_seekbar_thumb_material) {
            return DrawableResources.getColorStateList(context, AbcColorListIds.abc_tint_seek_thumb);
        }
        return null;
    }

    @Override
    public boolean tintDrawable(Context context, int resId, Drawable drawable) {
        // This is the default mode. Only the multiply branch replaces it.
        PorterDuff.Mode tintMode = DrawableManager.getTintMode();
        boolean colorAttr;
        int color;
        int alpha;
        if (containsResId(this.colorControlNormalIds, resId)) {
            colorAttr = true;
            color = AbcAttrIds.colorControlNormal;
            alpha = -1;
        } else if (containsResId(this.colorControlActivatedIds, resId)) {
            colorAttr = true;
            color = AbcAttrIds.colorControlActivated;
            alpha = -1;
        } else if (containsResId(this.multiplyTintIds, resId)) {
            colorAttr = true;
            color = android.R.attr.colorBackground;
            alpha = -1;
            tintMode = PorterDuff.Mode.MULTIPLY;
        } else if (resId == AbcDrawableIds.abc_list_divider_mtrl_alpha) {
            colorAttr = true;
            color = android.R.attr.colorForeground;
            // 16% of full opacity
            alpha = Math.round(40.8f);
        } else if (resId == AbcDrawableIds.abc_dialog_material_background) {
            colorAttr = true;
            color = android.R.attr.colorBackground;
            alpha = -1;
        } else {
            // For an unhandled id, colorAttr stays false and the method returns false without
            // touching the drawable.
            colorAttr = false;
            color = 0;
            alpha = -1;
        }
        if (colorAttr) {
            Drawable drawable2;
            // mutate gives the drawable its own state, so the filter does not reach other
            // drawables loaded from the same resource. When mutation is not allowed, the filter
            // goes on the drawable as passed.
            if (TintModeConverter.canSafelyMutateDrawable(drawable)) {
                drawable2 = drawable.mutate();
            } else {
                drawable2 = drawable;
            }
            drawable2.setColorFilter(DrawableManager.getColorFilter(ThemeColorUtils.getThemeAttrColor(context, color), tintMode));
            if (alpha != -1) {
                drawable2.setAlpha(alpha);
            }
            return true;
        }
        return false;
    }

    /**
     * A linear scan that returns false for an empty array.
     */
    public final boolean containsResId(int[] array, int resId) {
        for (int id : array) {
            if (id == resId) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean tintLayeredDrawable(Context context, int resId, Drawable drawable) {
        int secondaryProgressColor;
        int progressColor;
        if (resId == AbcDrawableIds.abc_seekbar_track_material) {
            LayerDrawable layerDrawable = (LayerDrawable) drawable;
            Drawable background = layerDrawable.findDrawableByLayerId(android.R.id.background);
            // For the seekbar track, the background and secondary progress layers both take
            // colorControlNormal and only the progress layer takes colorControlActivated.
            secondaryProgressColor = AbcAttrIds.colorControlNormal;
            setTintFilter(background, ThemeColorUtils.getThemeAttrColor(context, secondaryProgressColor), DrawableManager.getTintMode());
            setTintFilter(layerDrawable.findDrawableByLayerId(android.R.id.secondaryProgress), ThemeColorUtils.getThemeAttrColor(context, secondaryProgressColor), DrawableManager.getTintMode());
            setTintFilter(layerDrawable.findDrawableByLayerId(android.R.id.progress), ThemeColorUtils.getThemeAttrColor(context, AbcAttrIds.colorControlActivated), DrawableManager.getTintMode());
            return true;
        } else if (resId != AbcDrawableIds.abc_ratingbar_material && resId != AbcDrawableIds.abc_ratingbar_indicator_material && resId != AbcDrawableIds.abc_ratingbar_small_material) {
            return false;
        } else {
            LayerDrawable layerDrawable2 = (LayerDrawable) drawable;
            // For rating bars, the background takes the disabled variant of colorControlNormal,
            // and both progress layers take colorControlActivated.
            setTintFilter(layerDrawable2.findDrawableByLayerId(android.R.id.background), ThemeColorUtils.getDisabledThemeAttrColor(context, AbcAttrIds.colorControlNormal), DrawableManager.getTintMode());
            progressColor = AbcAttrIds.colorControlActivated;
            setTintFilter(layerDrawable2.findDrawableByLayerId(android.R.id.secondaryProgress), ThemeColorUtils.getThemeAttrColor(context, progressColor), DrawableManager.getTintMode());
            setTintFilter(layerDrawable2.findDrawableByLayerId(android.R.id.progress), ThemeColorUtils.getThemeAttrColor(context, progressColor), DrawableManager.getTintMode());
            return true;
        }
    }

    /**
     * Sets a filter of the given color on the drawable, mutating it first when allowed. A null
     * mode falls back to the default tint mode.
     */
    public final void setTintFilter(Drawable drawable, int color, PorterDuff.Mode mode) {
        Drawable mutate;
        if (TintModeConverter.canSafelyMutateDrawable(drawable)) {
            mutate = drawable.mutate();
        } else {
            mutate = drawable;
        }
        if (mode == null) {
            mode = DrawableManager.getTintMode();
        }
        mutate.setColorFilter(DrawableManager.getColorFilter(color, mode));
    }

    @Override
    public Drawable createDrawable(TintResourceCache cache, Context context, int resId) {
        if (resId == AbcDrawableIds.abc_cab_background_top_material) {
            return new LayerDrawable(new Drawable[]{cache.getDrawable(context, AbcDrawableIds.abc_cab_background_internal_bg), cache.getDrawable(context, AbcDrawableIds.abc_cab_background_top_mtrl_alpha)});
        }
        int dimenId2;
        if (resId == AbcDrawableIds.abc_ratingbar_material) {
            dimenId2 = AbcDimenIds.abc_star_big;
        } else if (resId == AbcDrawableIds.abc_ratingbar_indicator_material) {
            dimenId2 = AbcDimenIds.abc_star_medium;
        } else if (resId != AbcDrawableIds.abc_ratingbar_small_material) {
            return null;
        } else {
            dimenId2 = AbcDimenIds.abc_star_small;
        }
        return createRatingBarDrawable(cache, context, dimenId2);
    }

    @Override
    public PorterDuff.Mode getTintMode(int resId) {
        return resId == AbcDrawableIds.abc_switch_thumb_material ? PorterDuff.Mode.MULTIPLY : null;
    }

    public final ColorStateList createDefaultButtonTintList(Context context) {
        // The base color is the theme's colorButtonNormal.
        return createButtonTintList(context, ThemeColorUtils.getThemeAttrColor(context, AbcAttrIds.colorButtonNormal));
    }

    public final ColorStateList createButtonBorderlessTintList(Context context) {
        // A base color of 0 is fully transparent, so only the pressed, focused and disabled states
        // show a color.
        return createButtonTintList(context, 0);
    }

    public final ColorStateList createColoredButtonTintList(Context context) {
        // The base color is the theme's colorAccent.
        return createButtonTintList(context, ThemeColorUtils.getThemeAttrColor(context, AbcAttrIds.colorAccent));
    }

    /**
     * A ColorStateList uses the first state set that matches, so disabled is checked before
     * pressed and focused. The empty set comes last and catches every other state. The disabled
     * color always comes from colorButtonNormal, whatever baseColor is.
     */
    public final ColorStateList createButtonTintList(Context context, int baseColor) {
        int[][] states = new int[4][];
        int[] colors = new int[4];
        int colorControlHighlight = ThemeColorUtils.getThemeAttrColor(context, AbcAttrIds.colorControlHighlight);
        int buttonColorDisabled = ThemeColorUtils.getDisabledThemeAttrColor(context, AbcAttrIds.colorButtonNormal);
        states[0] = ThemeColorUtils.DISABLED_STATE_SET;
        colors[0] = buttonColorDisabled;
        states[1] = ThemeColorUtils.PRESSED_STATE_SET;
        // Pressed and focused share one color: colorControlHighlight composited over the base
        // color.
        colors[1] = ColorAlphaUtils.compositeColors(colorControlHighlight, baseColor);
        states[2] = ThemeColorUtils.FOCUSED_STATE_SET;
        colors[2] = ColorAlphaUtils.compositeColors(colorControlHighlight, baseColor);
        states[3] = ThemeColorUtils.EMPTY_STATE_SET;
        colors[3] = baseColor;
        return new ColorStateList(states, colors);
    }

    /**
     * When the theme's colorSwitchThumbNormal is a stateful list, its own disabled and default
     * colors are reused. Otherwise the disabled color is derived from the plain attribute color.
     * In both cases, checked takes colorControlActivated.
     */
    public final ColorStateList createSwitchTintList(Context context) {
        int[][] states = new int[3][];
        int[] colors = new int[3];
        int themeColor = AbcAttrIds.colorSwitchThumbNormal;
        ColorStateList themeColorStateList = ThemeColorUtils.getThemeAttrColorStateList(context, themeColor);
        if (themeColorStateList == null || !themeColorStateList.isStateful()) {
            states[0] = ThemeColorUtils.DISABLED_STATE_SET;
            colors[0] = ThemeColorUtils.getDisabledThemeAttrColor(context, themeColor);
            states[1] = ThemeColorUtils.CHECKED_STATE_SET;
            colors[1] = ThemeColorUtils.getThemeAttrColor(context, AbcAttrIds.colorControlActivated);
            states[2] = ThemeColorUtils.EMPTY_STATE_SET;
            colors[2] = ThemeColorUtils.getThemeAttrColor(context, themeColor);
        } else {
            states[0] = ThemeColorUtils.DISABLED_STATE_SET;
            // 0 is returned if the theme list has no entry matching the disabled state.
            colors[0] = themeColorStateList.getColorForState(states[0], 0);
            states[1] = ThemeColorUtils.CHECKED_STATE_SET;
            colors[1] = ThemeColorUtils.getThemeAttrColor(context, AbcAttrIds.colorControlActivated);
            states[2] = ThemeColorUtils.EMPTY_STATE_SET;
            colors[2] = themeColorStateList.getDefaultColor();
        }
        return new ColorStateList(states, colors);
    }

    /**
     * Builds a three-layer drawable of square stars, dimensionPixelSize on each side. A cached
     * drawable is reused only when it is already a BitmapDrawable of exactly that size. Otherwise
     * it is drawn into a new ARGB_8888 bitmap of that size.
     */
    public final LayerDrawable createRatingBarDrawable(TintResourceCache cache, Context context, int dimenId2) {
        BitmapDrawable starBgDrawable;
        BitmapDrawable starProColorDrawable;
        BitmapDrawable starBgDrawable2;
        int dimensionPixelSize = context.getResources().getDimensionPixelSize(dimenId2);
        Drawable star = cache.getDrawable(context, AbcDrawableIds.abc_star_black_48dp);
        Drawable halfStar = cache.getDrawable(context, AbcDrawableIds.abc_star_half_black_48dp);
        Bitmap bitmap;
        Canvas canvas;
        if ((star instanceof BitmapDrawable) && star.getIntrinsicWidth() == dimensionPixelSize && star.getIntrinsicHeight() == dimensionPixelSize) {
            starBgDrawable = (BitmapDrawable) star;
            // The progress layer wraps the same bitmap in a separate drawable with horizontal
            // REPEAT tiling. This repeats the star across the width, while the background layer is
            // not set to tile here.
            starProColorDrawable = new BitmapDrawable(starBgDrawable.getBitmap());
            starProColorDrawable.setTileModeX(Shader.TileMode.REPEAT);
        } else {
            bitmap = Bitmap.createBitmap(dimensionPixelSize, dimensionPixelSize, Bitmap.Config.ARGB_8888);
            canvas = new Canvas(bitmap);
            star.setBounds(0, 0, dimensionPixelSize, dimensionPixelSize);
            star.draw(canvas);
            starBgDrawable = new BitmapDrawable(bitmap);
            // In this branch, the background and progress drawables wrap one shared bitmap.
            starProColorDrawable = new BitmapDrawable(bitmap);
            starProColorDrawable.setTileModeX(Shader.TileMode.REPEAT);
        }
        if ((halfStar instanceof BitmapDrawable) && halfStar.getIntrinsicWidth() == dimensionPixelSize && halfStar.getIntrinsicHeight() == dimensionPixelSize) {
            starBgDrawable2 = (BitmapDrawable) halfStar;
        } else {
            bitmap = Bitmap.createBitmap(dimensionPixelSize, dimensionPixelSize, Bitmap.Config.ARGB_8888);
            canvas = new Canvas(bitmap);
            halfStar.setBounds(0, 0, dimensionPixelSize, dimensionPixelSize);
            halfStar.draw(canvas);
            starBgDrawable2 = new BitmapDrawable(bitmap);
        }
        LayerDrawable ratingDrawable = new LayerDrawable(new Drawable[]{starBgDrawable, starBgDrawable2, starProColorDrawable});
        // These ids let tintLayeredDrawable find the full star background, the half-star secondary
        // progress and the repeating full-star progress.
        ratingDrawable.setId(0, android.R.id.background);
        ratingDrawable.setId(1, android.R.id.secondaryProgress);
        ratingDrawable.setId(2, android.R.id.progress);
        return ratingDrawable;
    }
}
