package com.calvotor.style.daguerre.utils;

import util.InputStreamBitmapLoader;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.c_2;
import com.bumptech.glide.k_2;

import java.io.InputStream;

import glide.GlideAppModule;

/**
 * Glide module for the app.
 */
public class InFrameGlide extends GlideAppModule {

  @Override
  public final void registerComponents(
      Context context,
      c_2 glide,
      k_2 registry) {
    // Lets Glide decode an InputStream into a Bitmap, under the "Bitmap" bucket.
    registry.i(new InputStreamBitmapLoader(glide.a), InputStream.class, Bitmap.class, "Bitmap");

  }
}
