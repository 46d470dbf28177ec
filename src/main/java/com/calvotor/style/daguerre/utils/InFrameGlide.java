/*
 * Glide module, picked up through @GlideModule, that puts InputStreamBitmapLoader ahead of Glide's
 * built-in InputStream-to-Bitmap decoders and shares Glide's bitmap pool with it.
 */
package com.calvotor.style.daguerre.utils;

import util.InputStreamBitmapLoader;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;
import com.bumptech.glide.annotation.GlideModule;

import java.io.InputStream;

import com.bumptech.glide.module.AppGlideModule;

@GlideModule
public class InFrameGlide extends AppGlideModule {

  @Override
  public final void registerComponents(
      Context context,
      Glide glide,
      Registry registry) {
    registry.prepend("Bitmap", InputStream.class, Bitmap.class, new InputStreamBitmapLoader(glide.getBitmapPool()));

  }
}
