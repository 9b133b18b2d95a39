/*
 * Loads a typeface from the app's assets by name and keeps it in a static Hashtable for reuse; a
 * failed load returns null without caching, so the next call tries again.
 */
package com.britevik.LehraBoxLite;

import android.content.Context;
import android.graphics.Typeface;

import java.util.Hashtable;

public class TypefaceCache
{
  private static Hashtable cache = new Hashtable();

  public static Typeface loadTypeface(String name, Context context)
  {
    Typeface font = (Typeface)cache.get(name);
    if (font == null) {
      try {
        font = Typeface.createFromAsset(context.getAssets(), name);
      } catch (Exception ex) {
        return null;
      }
      cache.put(name, font);
    }
    return font;
  }
}
