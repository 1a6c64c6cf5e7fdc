/*
 * Checks that GifBitmapTransformation, given a GIF resource decoded by ByteBufferGifDecoder from
 * an in-memory 2x2 image, applies the wrapped BitmapTransformation to the GIF's first frame and
 * returns the same resource. The wrapped transformation ignores its input and always returns one
 * 1x1 bitmap. Because of that, identity checks show which bitmap and which transformation the
 * drawable ended up holding. The last assertion checks that two wrappers around the same
 * transformation compare equal.
 */
package com.bumptech.glide.load.resource.gif;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.ImageHeaderParser;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPoolAdapter;
import com.bumptech.glide.load.engine.bitmap_recycle.LruArrayPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.DefaultImageHeaderParser;

import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GifBitmapTransformationTest {
    /** A 2x2 GIF89a: black and white colour table, one frame of pixels 0 1 / 1 0 (LZW, 3-4 bit codes). */
    private static final byte[] GIF = {'G', 'I', 'F', '8', '9', 'a', 2, 0, 2, 0, (byte) 0x80, 0, 0,
            0, 0, 0, -1, -1, -1, 0x2C, 0, 0, 0, 0, 2, 0, 2, 0, 0, 2, 3, 0x44, 0x02, 0x05, 0, 0x3B};

    @Test
    public void transformGivesTheGifTheWrappedTransformationAndItsFrame() {
        Context context = RuntimeEnvironment.getApplication();
        // The requested size of 2x2 matches the GIF's own dimensions, so decoding produces a
        // resource with a first frame to transform.
        GifDrawableResource gif = new ByteBufferGifDecoder(context,
                Collections.<ImageHeaderParser>singletonList(new DefaultImageHeaderParser()),
                new BitmapPoolAdapter(), new LruArrayPool()).decode(ByteBuffer.wrap(GIF), 2, 2, new Options());
        final Bitmap small = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        // This transformation returns the same object whatever frame, width and height it gets, so
        // assertSame on getFirstFrame proves that it ran; its empty updateDiskCacheKey adds
        // nothing to the key.
        BitmapTransformation shrink = new BitmapTransformation() {
            @Override
            protected Bitmap transform(BitmapPool pool, Bitmap frame, int width, int height) {
                return small;
            }

            @Override
            public void updateDiskCacheKey(MessageDigest digest) {
            }
        };
        GifBitmapTransformation wrapper = new GifBitmapTransformation(shrink);
        // The wrapper updates the GifDrawable inside the resource and returns that same resource
        // rather than a new one.
        assertSame(gif, wrapper.transform(context, gif, 1, 1));
        assertSame(shrink, gif.get().getFrameTransformation());
        assertSame(small, gif.get().getFirstFrame());
        // Equality depends on the wrapped transformation, so a second wrapper around shrink equals
        // the first.
        assertEquals(wrapper, new GifBitmapTransformation(shrink));
    }
}
