// Stand-in for VisionCamera's frame type, and the camera of this host: BitmapFrame is a frame made from a
// Bitmap, its rotation in degrees and its timestamp in nanoseconds.
package com.jalderix.nitro.camera

import android.graphics.Bitmap
import android.graphics.ImageFormat
import androidx.camera.core.ImageInfo
import androidx.camera.core.ImageProxy
import com.jalderix.nitro.camera.public_.NativeFrame

abstract class HybridFrameSpec {
  abstract val timestamp: Double
}

class BitmapFrame(bitmap: Bitmap, rotationDegrees: Int, override val timestamp: Double) :
  HybridFrameSpec(), NativeFrame {
  override val image: ImageProxy = BitmapImageProxy(bitmap, rotationDegrees)
}

private class BitmapImageProxy(private val bitmap: Bitmap, override val rotationDegrees: Int) :
  ImageProxy, ImageInfo {
  override val width: Int get() = bitmap.width
  override val height: Int get() = bitmap.height
  override val format: Int get() = ImageFormat.FLEX_RGBA_8888
  override val imageInfo: ImageInfo get() = this

  override fun toBitmap(): Bitmap = bitmap
}
