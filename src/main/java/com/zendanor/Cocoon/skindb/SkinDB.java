package com.zendanor.Cocoon.skindb;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;

import com.zendanor.Cocoon.R;

/**
 * Maps image and color keys to the resource ids for each of two skins, and builds drawables for
 * whichever skin is selected. A single process-wide instance holds the loaded tables.
 */
public class SkinDB {
    /**
     * One table row: a key and its resource id under each skin. An id is 0 when the typed array
     * entry at that index is not a resource reference.
     */
    class Skin {
        String mKey;
        int mSkin1;
        int mSkin2;

        /**
         * Constructor
         */
        Skin() {
        }

        /**
         * Constructor
         *
         * @param key Identify String of Image resource (for search)
         * @param skin1 ResourceId of Skin1
         * @param skin2 ResourceId of Skin2
         */
        Skin(String key, int skin1, int skin2) {
            this.mKey = key;
            this.mSkin1 = skin1;
            this.mSkin2 = skin2;
        }

        /**
         * Get image resource (For search)
         *
         * @return Identify String of image
         */
        public String getKey() {
            return mKey;
        }

        /**
         * Skin 1
         *
         * @return ResourceId of Skin1
         */
        public int getSkin1() {
            return mSkin1;
        }

        /**
         * Skin 2
         *
         * @return ResourceId of Skin2
         */
        public int getSkin2() {
            return mSkin2;
        }
    }

    private static final int DENON_SKIN1 = 0;
    private static final int DENON_SKIN2 = 1;

    private static SkinDB sSkinDBIncetance = null;

    // Image resource (Skin Mode: DENON_SKIN1)
    private TypedArray skin1TBL = null;
    // Image resource (Skin Mode: DENON_SKIN2)
    private TypedArray skin2TBL = null;
    // Identify String of Image resource (for search)
    private String keyTBL[] = null;

    // Color resource (Skin Mode: DENON_SKIN1)
    private TypedArray color1TBL = null;
    // Color resource (Skin Mode: DENON_SKIN2)
    private TypedArray color2TBL = null;
    // Identify String of color resource (for search)
    private String colorKeyTBL[] = null;

    // Number of Image resources
    private int imageMax;
    // Number of Color resources
    private int colorMax;

    private Skin mSkinDB[];
    private Skin mColorDB[];

    // Status flag of Screen mode (Skin Mode)
    private int mLoadSkinMode;


    /**
     * Lazily creates the single instance, loading the tables with the first context passed. Later
     * contexts are ignored, and the tables are never reloaded.
     */
    public static SkinDB getInstance(Context context) {
        if (sSkinDBIncetance == null) {
            sSkinDBIncetance = new SkinDB(context);
        }
        return sSkinDBIncetance;
    }

    /**
     * Constructor
     */
    private SkinDB(Context context) {
        // Get resource string & resource ID table
        loadSourceId(context);

        // The key arrays define the table sizes. The typed arrays are parallel to them: entry i in
        // each skin array belongs to key i, so every skin array needs an entry at every key index.
        imageMax = keyTBL.length;
        // Create an entry for Image identifier and resource ID string
        mSkinDB = new Skin[imageMax];

        colorMax = colorKeyTBL.length;
        // Create an entry for Color identifier and resource ID string
        mColorDB = new Skin[colorMax];

        // Initialize starting table of resource ID string
        for (int i = 0; i < imageMax; i++) {
            mSkinDB[i] = new Skin(
                    keyTBL[i],
                    skin1TBL.getResourceId(i, 0),
                    skin2TBL.getResourceId(i, 0));
        }

        // Initialize starting table of COLOR resource ID string
        for (int i = 0; i < colorMax; i++) {
            mColorDB[i] = new Skin(
                    colorKeyTBL[i],
                    color1TBL.getResourceId(i, 0),
                    color2TBL.getResourceId(i, 0));
        }

        skin1TBL.recycle();
        skin2TBL.recycle();
        color1TBL.recycle();
        color2TBL.recycle();

        // Screen mode status initialize (Skin Mode: DENON_SKIN1)
        mLoadSkinMode = DENON_SKIN1;
    }

    /**
     * Get resource string & resource ID table
     */

    private void loadSourceId(Context context) {
        Resources res = context.getResources();

        keyTBL = res.getStringArray(R.array.key);
        skin1TBL = res.obtainTypedArray(R.array.denon_skin1);
        skin2TBL = res.obtainTypedArray(R.array.denon_skin2);
        colorKeyTBL = res.getStringArray(R.array.color_key);
        color1TBL = res.obtainTypedArray(R.array.denon_skin1_color);
        color2TBL = res.obtainTypedArray(R.array.denon_skin2_color);
    }

    /**
     * Check the corresponding strings & add resource ID for image resources
     *
     * @param str Identify String
     *
     * @return Resource ID depending on active skin mode
     */
    int getDrawableId(String str) {
        // Returns 0 when no key matches or when the current mode is neither skin constant. A null
        // key throws at the equals call.
        int ret = 0;

        for (int i = 0; i < imageMax; i++) {
            // Stops after the first match that resolved to a non-zero id. A later duplicate key is
            // used only if an earlier match gave 0.
            if (ret != 0) {
                break;
            }

            if (str.equals(mSkinDB[i].getKey())) {
                // Add resource ID depending on active skin mode
                switch (mLoadSkinMode) {
                case DENON_SKIN2:
                    ret = mSkinDB[i].getSkin2();
                    break;

                case DENON_SKIN1:
                    ret = mSkinDB[i].getSkin1();
                    break;
                }
            }
        }
        return ret;
    }

    /**
     * Get new resource ID for image resource
     *
     * @param id Resource ID (Skin mode: DENON_SKIN1)
     *
     * @return New resource ID depending on active skin mode
     */
    int getDrawableId(int id) {
        // Only ids from the first skin are translated. Any other id is returned unchanged, so the
        // result is the input when nothing matches.
        int ret = id;

        // There is no early exit, so if two rows share the same first-skin id, the last row wins.
        for (int i = 0; i < imageMax; i++) {
            if (id == mSkinDB[i].getSkin1()) {
                // Add resource ID depending on active skin mode
                switch (mLoadSkinMode) {
                case DENON_SKIN2:
                    ret = mSkinDB[i].getSkin2();
                    break;

                case DENON_SKIN1:
                    ret = mSkinDB[i].getSkin1();
                    break;
                }
            }
        }
        return ret;
    }

    /**
     * Search resource ID string for image resources
     *
     * @param id Resource ID
     *
     * @return Identify String of image resources
     */
    String findResourceName(int id) {
        // Reverse lookup by first-skin id only. An id taken from the second skin finds nothing and
        // returns null.
        for (int i = 0; i < imageMax; i++) {
            if (mSkinDB[i].getSkin1() == id) {
                return mSkinDB[i].getKey();
            }
        }
        return null;
    }

    /**
     * Check the corresponding strings & add resource ID for color resources
     *
     * @param str Identify String
     *
     * @return Resource ID of color resources depending on active skin mode
     */
    int getColorId(String str) {
        // Same rules as the image key lookup, applied to the color table: 0 when absent, and the
        // first non-zero match wins.
        int ret = 0;

        for (int i = 0; i < colorMax; i++) {
            if (ret != 0) {
                break;
            }

            if (str.equals(mColorDB[i].getKey())) {
                // Add resource ID depending on active skin mode
                switch (mLoadSkinMode) {
                case DENON_SKIN2:
                    ret = mColorDB[i].getSkin2();
                    break;

                case DENON_SKIN1:
                    ret = mColorDB[i].getSkin1();
                    break;
                }
            }
        }
        return ret;
    }

    /**
     * Get new resource ID for color resources
     *
     * @param id Resource ID (Skin mode: DENON_SKIN1)
     *
     * @return New resource ID of color resources depending on active skin mode
     */
    int getColorId(int id) {
        // Color ids not in the first-skin column are returned as given. Among duplicate rows, the
        // last one wins.
        int ret = id;

        for (int i = 0; i < colorMax; i++) {
            if (id == mColorDB[i].getSkin1()) {
                // Add resource ID depending on active skin mode
                switch (mLoadSkinMode) {
                case DENON_SKIN2:
                    ret = mColorDB[i].getSkin2();
                    break;

                case DENON_SKIN1:
                    ret = mColorDB[i].getSkin1();
                    break;
                }
            }
        }
        return ret;
    }

    /**
     * Search resource ID string for color resources
     *
     * @param id Resource ID
     *
     * @return Identify String of color resources
     */
    String findColorName(int id) {
        // Matches the first-skin column only. Returns null for ids of the second skin or unknown
        // ids.
        for (int i = 0; i < colorMax; i++) {
            if (mColorDB[i].getSkin1() == id) {
                return mColorDB[i].getKey();
            }
        }
        return null;
    }

    /**
     * Layer Drawable
     * For progress bar, seek bar, etc
     *
     * @param context Context (Activity)
     * @param bgStr Resource ID string of BG image
     * @param barStr Resource ID string of progress bar part
     *
     * @return Layer Drawable
     */
    LayerDrawable getLayerDrawable(Context context, String bgStr, String barStr) {
        int bgId = getDrawableId(bgStr);
        int barId = getDrawableId(barStr);

        Drawable back = context.getResources().getDrawable(bgId);
        Drawable bar = context.getResources().getDrawable(barId);

        // The bar is clipped from the left edge and grows to the right with the drawable's level.
        // At level 0 nothing of the bar is drawn until the owning view sets progress.
        ClipDrawable clip = new ClipDrawable(bar, Gravity.LEFT,
                ClipDrawable.HORIZONTAL);

        // Layer order is drawing order: the background first, then the clipped bar over it.
        Drawable[] layers = new Drawable[2];
        layers[0] = back;
        layers[1] = clip;
        LayerDrawable ret = new LayerDrawable(layers);

        // These are the ids that ProgressBar and SeekBar use to find the track and the progress
        // layer. Without them, progress changes would not reach the clipped bar.
        ret.setId(0, android.R.id.background);
        ret.setId(1, android.R.id.progress);

        return ret;
    }

    /**
     * State List Drawable
     * For Default(Disabled), Pressed, Focused, etc
     *
     * @param context Context (Activity)
     * @param normalStr Resource ID string of Normal state
     * @param pressStr Resource ID string of Pressed state
     * @param disableStr Resource ID string of Disabled state
     * @param disablePressStr Resource ID string of Disabled Pressed state
     *
     * @return State List Drawable
     */
    StateListDrawable getStateListDrawable(Context context, String normalStr,
            String pressStr, String disableStr, String disablePressStr) {
        Drawable normal = null;
        Drawable press = null;
        Drawable disable = null;
        Drawable disablePress = null;
        int drawableId;

        if (normalStr != null) {
            if ((drawableId = getDrawableId(normalStr)) != 0) {
                normal = context.getResources().getDrawable(drawableId);
            }
        }
        if (pressStr != null) {
            if ((drawableId = getDrawableId(pressStr)) != 0) {
                press = context.getResources().getDrawable(drawableId);
            }
        }
        if (disableStr != null) {
            if ((drawableId = getDrawableId(disableStr)) != 0) {
                disable = context.getResources().getDrawable(drawableId);
            }
        }
        if (disablePressStr != null) {
            if ((drawableId = getDrawableId(disablePressStr)) != 0) {
                disablePress = context.getResources().getDrawable(drawableId);
            }
        }

        // StateListDrawable uses the first entry whose state set matches, so the more specific
        // sets are added first. Disabled-pressed comes before disabled, and pressed-enabled comes
        // before enabled-only.
        StateListDrawable ret = new StateListDrawable();
        // Added only when the image exists. Without it, a pressed disabled view falls to the plain
        // disabled entry, or further down the list.
        if (disablePress != null) {
            ret.addState(new int[] {
                    android.R.attr.state_pressed,
                    -android.R.attr.state_enabled
            }, disablePress);
        }
        // With no disabled image, a disabled view skips to the focused-only entry (pressed image)
        // or the empty catch-all (normal image).
        if (disable != null) {
            ret.addState(new int[] {
                -android.R.attr.state_enabled
            }, disable);
        }
        ret.addState(new int[] {
                android.R.attr.state_pressed,
                android.R.attr.state_enabled
        }, press);
        // Focus on an enabled view shows the pressed image. This must precede the enabled-only
        // entry, which would otherwise match first.
        ret.addState(new int[] {
                android.R.attr.state_enabled,
                android.R.attr.state_focused
        }, press);
        ret.addState(new int[] {
                android.R.attr.state_enabled,
        }, normal);
        // Reached only by views that are focused but not enabled, because enabled views have
        // already matched above.
        ret.addState(new int[] {
                android.R.attr.state_focused,
        }, press);
        // An empty state set matches any state, so it must stay last, or it would hide every entry
        // after it.
        ret.addState(new int[] {
        }, normal);

        return ret;
    }

    /**
     * Change Skin mode
     *
     * @param index Set new Skin mode
     */
    void changeSkinMode(int index) {
        // Expects one of the two skin constants, 0 or 1; no check is made. Any other value makes
        // key lookups return 0 and id lookups return their input. Drawables that were already
        // built keep their old images.
        mLoadSkinMode = index;
    }

}
