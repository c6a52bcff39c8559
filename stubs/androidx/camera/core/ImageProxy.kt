// Stand-in for CameraX's ImageProxy and ImageInfo: a camera image, its size, format and rotation.
package androidx.camera.core

import android.graphics.Bitmap

interface ImageInfo {
  val rotationDegrees: Int
}

interface ImageProxy {
  val width: Int
  val height: Int
  val format: Int
  val imageInfo: ImageInfo

  fun toBitmap(): Bitmap
}
