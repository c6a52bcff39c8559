// Stand-in for VisionCamera's NativeFrame: a frame that holds its CameraX image.
package com.jalderix.nitro.camera.public_

import androidx.camera.core.ImageProxy

interface NativeFrame {
  val image: ImageProxy?
}
