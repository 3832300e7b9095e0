// Stand-in for Fresco 1.13.0 (served, but its image pipeline needs its Android native library (NativeMemoryChunk,
// libimagepipeline.so) and Fresco.initialize fails in SoLoader, so it loads no image under Robolectric):
// the same API, with the loading handed on to Picasso.
package com.facebook.drawee.interfaces;

/** What a SimpleDraweeView shows: set with setController, read back with getController. */
public interface DraweeController {
}
