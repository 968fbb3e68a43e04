package com.zendanor.Cocoon.util;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.widget.TextView;

/**
 * Applies the three bundled asset fonts to TextViews or Paints. Each Typeface is loaded once,
 * cached in a static field, and shared by the TextView and Paint overloads for the rest of the
 * process.
 */
public class FontUtil {
	public static final int FLAG_UNSET = 0; // not use this font
	public static final int FLAG_BD = 1; // font-bold
	public static final int FLAG_ROMAN = 2; // font-roman
	public static final int FLAG_TTF = 3; // font-ttf
	private static final String BD = "fonts/HelveticaNeueLTW1G-Bd.otf";
	private static final String ROMAN = "fonts/HelveticaNeueLTW1G-Roman.otf";
	private static final String TTF = "fonts/Bubbledot.TTF";
	private static Typeface mTypefaceBd = null;
	private static Typeface mTypefaceRoman = null;
	private static Typeface mTypefaceTtf = null;

	/**
	 * set font type to Bold
	 *
	 * @param tv
	 */
	public static void setTypefaceBd(TextView tv) {
		// Only the first call reads the asset. Later calls reuse the cached Typeface, so the
		// view's context matters only on that first call.
		if (mTypefaceBd == null) {
			mTypefaceBd = Typeface.createFromAsset(tv.getContext().getAssets(),
					BD);
		}
		tv.setTypeface(mTypefaceBd);
	}

	/**
	 * set to Roman font
	 *
	 * @param tv
	 */
	public static void setTypefaceRoman(TextView tv) {
		if (mTypefaceRoman == null) {
			mTypefaceRoman = Typeface.createFromAsset(
					tv.getContext().getAssets(), ROMAN);
		}
		tv.setTypeface(mTypefaceRoman);
	}

	/**
	 * set to TTF font
	 *
	 * @param tv
	 */
	public static void setTypefaceTtf(TextView tv) {
		if (mTypefaceTtf == null) {
			mTypefaceTtf = Typeface.createFromAsset(tv.getContext().getAssets(),
					TTF);
		}
		tv.setTypeface(mTypefaceTtf);
	}

	/**
	 * set font type to Bold,Roman or Ttf
	 *
	 * @param tv
	 * @param flag
	 * @see FLAG_BD
	 * @see FLAG_ROMAN
	 * @see FLAG_TTF
	 */
	public static void setTypeface(TextView tv, int flag) {
		// FLAG_UNSET and any unknown value leave the current typeface unchanged.
		switch (flag) {
		case FLAG_BD:
			FontUtil.setTypefaceBd(tv);
			break;
		case FLAG_ROMAN:
			FontUtil.setTypefaceRoman(tv);
			break;
		case FLAG_TTF:
			FontUtil.setTypefaceTtf(tv);
			break;
		default:
			break;
		}
	}

	/**
	 * set font type to Bold
	 *
	 * @param paint
	 * @param context
	 */
	public static void setTypefaceBd(Paint paint, Context context) {
		// Shares mTypefaceBd with the TextView overload, so whichever runs first loads it.
		if (mTypefaceBd == null) {
			mTypefaceBd = Typeface.createFromAsset(context.getAssets(), BD);
		}
		paint.setTypeface(mTypefaceBd);
	}

	/**
	 * set to Roman font
	 *
	 * @param paint
	 * @param context
	 */
	public static void setTypefaceRoman(Paint paint, Context context) {
		if (mTypefaceRoman == null) {
			mTypefaceRoman = Typeface.createFromAsset(context.getAssets(),
					ROMAN);
		}
		paint.setTypeface(mTypefaceRoman);
	}

	/**
	 * set to TTF font
	 *
	 * @param paint
	 * @param context
	 */
	public static void setTypefaceTtf(Paint paint, Context context) {
		if (mTypefaceTtf == null) {
			mTypefaceTtf = Typeface.createFromAsset(context.getAssets(), TTF);
		}
		paint.setTypeface(mTypefaceTtf);
	}

	/**
	 * set font type to Bold,Roman or Ttf
	 *
	 * @param paint
	 * @param context
	 * @param flag
	 * @see FLAG_BD
	 * @see FLAG_ROMAN
	 * @see FLAG_TTF
	 */
	public static void setTypeface(Paint paint, Context context, int flag) {
		// Same mapping as the TextView overload, where FLAG_UNSET and unknown flags change
		// nothing.
		switch (flag) {
		case FLAG_BD:
			FontUtil.setTypefaceBd(paint, context);
			break;
		case FLAG_ROMAN:
			FontUtil.setTypefaceRoman(paint, context);
			break;
		case FLAG_TTF:
			FontUtil.setTypefaceTtf(paint, context);
			break;
		default:
			break;
		}
	}
}
