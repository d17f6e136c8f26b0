/*
 * Loads typefaces from the app's assets and applies them to text views. Two separate caches are
 * used: getTypeFace keeps every successfully loaded path in a map guarded by a lock and returns
 * null when loading fails. getFont remembers only the most recently requested name, without a
 * lock. Both setFont overloads and setFontToAllViews go through getFont, and the recursive walk
 * skips any view or container tagged "no_font".
 */
package mobi.mellaria.hmp.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Hashtable;

public class Fonts {

	/**
	 * Keyed by asset path and used only by getTypeFace; only successful loads are stored, so a
	 * path that fails to load is tried again on every call.
	 */
	private static final Hashtable<String, Typeface> cache = new Hashtable<String, Typeface>();
	
	public static Typeface BEBAS_NEUE = null;

	/**
	 * Single-entry memo for getFont, unrelated to the map above; asking for a different name
	 * replaces it, so alternating between two fonts reloads on each call.
	 */
	private static Typeface  lastFont = null;
	private static String lastFontName = null;

	 public static Typeface getSourceSansProRegular(Context context) {
		 return getTypeFace(context, "fonts/SourceSansPro-Regular.otf");
	 }

	 public static Typeface getSourceSansProSemiBold(Context context) {
		 return getTypeFace(context, "fonts/SourceSansPro-Semibold.otf");
	 }

	public static Typeface getBebasNeue(Context context) {
		return getTypeFace(context, "fonts/bebasneue_regular.otf");
	}



	public static Typeface getTypeFace(Context context, String path) {
		synchronized (cache) {
			// The check, the load and the put all run under the same lock, so two threads asking
			// for one path load it only once.
			if (!cache.containsKey(path)) {
				try {
					Typeface t = Typeface.createFromAsset(context.getAssets(), path);
					cache.put(path, t);
				}
				catch (Exception e) {
					Logs.error("[Fonts]", "Typeface not loaded.");
					return null;
				}
			}
			return cache.get(path);
		}
	}
	
	public static Typeface getFont(AssetManager assetManager, String fontName) {
		
		// A hit needs a matching name and a non-null font; if the last load gave null, the next
		// call with that name tries again.
		if (lastFontName != null && lastFontName.equals(fontName) && lastFont != null) {
			return lastFont;
		}
		else {
			if (assetManager == null) {
				Logs.error("[Fonts] assets is null");
				return null;
			}
			
			// There is no try here, so an exception from createFromAsset reaches the caller
			// instead of being logged.
			Typeface font = Typeface.createFromAsset(assetManager, fontName );
			lastFontName = fontName;
			lastFont = font;

			if (font == null) {
				Logs.error("[Fonts] Font " + fontName + " not found");
			}
			
			return font;
		}
	}
	
	public static void setFont(Context context, String fontName, TextView textViewToChangeFontTo) {
		
		Typeface font = getFont(context.getAssets(), fontName);
		textViewToChangeFontTo.setTypeface(font);
	}
	
	public static void setFont(Context context, String fontName, Button buttonToChangeFontTo) {
		
		Typeface font = getFont(context.getAssets(), fontName);
		buttonToChangeFontTo.setTypeface(font);
	}
	
	public static void setFontToAllViews(AssetManager assetManager, String fontName, ViewGroup rootVg) {
		
		Typeface font = getFont(assetManager, fontName);
		
		setFontToAllViews(font, rootVg);
	}
	
	public static void setFontToAllViews(Typeface font, ViewGroup rootVg) {
		// Only direct children are checked at this level; nested views are reached through the
		// ViewGroup branch.
		for (int i = 0; i < rootVg.getChildCount(); i++) {
			View v = rootVg.getChildAt(i);
	
			if (v instanceof TextView) {
				if (canChangeFont(v)) {
					((TextView) v).setTypeface(font);
				}
			}
			else if (v instanceof Button) {
				if (canChangeFont(v)) {				
					((Button) v).setTypeface(font);
				}
			}
			else if (v instanceof EditText) {
				if (canChangeFont(v)) {				
					((EditText) v).setTypeface(font);
				}				
			}
			else if (v instanceof CheckBox) {
				if (canChangeFont(v)) {				
					((CheckBox) v).setTypeface(font);
				}
			}
			else if (v instanceof ViewGroup) {
				
				// A container tagged "no_font" is not descended into, so the tag excludes its
				// whole subtree.
				if (canChangeFont(v)) {
					setFontToAllViews(font, (ViewGroup) v);
				}
			}
		}
	}

	public static boolean canChangeFont(View view) {
		// The tag is compared through toString, so any tag object whose text is "no_font" opts
		// out; a null tag allows the change.
		return !(view.getTag() != null && view.getTag().toString()
				.equals("no_font"));

	}
}
