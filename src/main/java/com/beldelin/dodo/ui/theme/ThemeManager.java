/*
 * Loads font files from the app's assets and caches them by file name behind soft references, so
 * the garbage collector may reclaim a font no longer in use and the next request loads it again. A
 * single lazily created instance serves all callers.
 */
package com.beldelin.dodo.ui.theme;

import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.widget.TextView;

import com.beldelin.log.Logger;
import com.beldelin.util.AppContext;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

public class ThemeManager {

  private static ThemeManager instance = null;

  /**
   * Keys are font file names under the assets fonts folder, and values are SoftReferences to
   * Typefaces.
   */
  private Map typefaceCache = null;

  private ThemeManager() {
      typefaceCache = new HashMap();
  }
  
  private Typeface loadTypeface(String typeface) {
      Typeface tf = null;
      SoftReference tfRef = (SoftReference) typefaceCache.get(typeface);
      if (tfRef != null) {
          tf = (Typeface) tfRef.get();
      }
      // A missing entry and a cleared reference both cause a reload from "fonts/<name>". A failed
      // load is logged and returns null without being cached, so a later call tries again.
      if (tf == null) {
          AssetManager assetManager = AppContext.getContext().getAssets();  
          try {  
              tf = Typeface.createFromAsset(assetManager, "fonts" + "/" + typeface);  
          } catch (Exception ex) {  
              Logger.errorWithTrace("ThemeManager", "applyFont", ex);  
          }
          if (tf != null) {
              tfRef = new SoftReference(tf);
              typefaceCache.put(typeface, tfRef);
          }
      }
      
      return tf;
  }

  public static ThemeManager getInstance() {
    if (instance == null) {
      instance = new ThemeManager();
    }

    return instance;
  }

  public void applyFont(TextView textView, String typeface) {
      Typeface tf = loadTypeface(typeface);
      // If the font fails to load, the view keeps its current typeface.
      if (tf != null) {
          textView.setTypeface(tf);
      }
  }

  public void applyDefaultFont() {
      loadTypeface("Gotham-Medium.ttf");
  }

}
