/*
 * Applies a Bitmap transformation to a GIF by transforming only its first frame, then hands both
 * the transformed frame and the transformation to the GifDrawable. The same GIF resource comes
 * back. Disk cache key, equality and hash all come from the wrapped transformation, so wrappers of
 * equal transformations are interchangeable.
 */
package com.bumptech.glide.load.resource.gif;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;
import com.bumptech.glide.util.Preconditions;

import java.security.MessageDigest;

public class GifBitmapTransformation implements Transformation<GifDrawable> {
   private final Transformation<Bitmap> transformation;

   public GifBitmapTransformation(Transformation<Bitmap> transformation) {
      this.transformation = Preconditions.checkNotNull(transformation);
   }

   @Override
   public Resource<GifDrawable> transform(Context context, Resource<GifDrawable> resource, int outWidth, int outHeight) {
      GifDrawable drawable = resource.get();
      BitmapPool bitmapPool = Glide.get(context).getBitmapPool();
      Bitmap frame = drawable.getFirstFrame();
      Resource<Bitmap> bitmapResource = new BitmapResource(frame, bitmapPool);
      Resource<Bitmap> transformed = this.transformation.transform(context, bitmapResource, outWidth, outHeight);
      // A different resource back means the temporary wrapper around the first frame is no longer
      // needed and goes back to the pool. If the same resource came back, recycling it would
      // return the bitmap that is still read below.
      if(!bitmapResource.equals(transformed)) {
         bitmapResource.recycle();
      }

      frame = transformed.get();
      drawable.setFrameTransformation(this.transformation, frame);
      // The caller's resource is returned unchanged; the drawable itself now holds the transformed
      // frame.
      return resource;
   }

   @Override
   public void updateDiskCacheKey(MessageDigest messageDigest) {
      this.transformation.updateDiskCacheKey(messageDigest);
   }

   @Override
   public boolean equals(Object other) {
      boolean result;
      if(other instanceof GifBitmapTransformation) {
         GifBitmapTransformation that = (GifBitmapTransformation)other;
         result = this.transformation.equals(that.transformation);
      } else {
         result = false;
      }

      return result;
   }

   @Override
   public int hashCode() {
      return this.transformation.hashCode();
   }
}
