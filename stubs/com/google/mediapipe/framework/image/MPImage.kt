// Stand-in for MediaPipe's MPImage and BitmapImageBuilder: an image that wraps an Android Bitmap.
package com.google.mediapipe.framework.image

import android.graphics.Bitmap

class MPImage internal constructor(internal val bitmap: Bitmap)

class BitmapImageBuilder(private val bitmap: Bitmap) {
  fun build(): MPImage = MPImage(bitmap)
}
