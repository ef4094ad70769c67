/*
 * Loads typefaces from the app's assets under the fonts folder and keeps them in a shared static
 * map keyed by the given path, so a path that loads successfully is read from assets once. The
 * lock on the map makes the check and the insert one step across threads.
 */
package com.zenvovel.materialdialogs.util;

import android.content.Context;
import android.graphics.Typeface;

import androidx.annotation.NonNull;
import androidx.collection.SimpleArrayMap;

public class TypefaceHelper {

  public final static SimpleArrayMap<String, Typeface> cache = new SimpleArrayMap<>();

  public static Typeface get(@NonNull Context context, @NonNull String typefacePath) {
    synchronized (cache) {
      final boolean contains = cache.indexOfKey(typefacePath) >= 0;
      if (!contains) {
        try {
          final Typeface t = Typeface.createFromAsset(context.getAssets(), String.format("fonts/%s", typefacePath));
          cache.put(typefacePath, t);
          return t;
        } catch (RuntimeException e) {
          return null;
        }
      }
      return cache.getOrDefault(typefacePath, null);
    }
  }
}
