// Stand-in for MediaPipe's vision task options: the running mode and the rotation to apply to an image.
package com.google.mediapipe.tasks.vision.core

enum class RunningMode { IMAGE, VIDEO, LIVE_STREAM }

class ImageProcessingOptions private constructor(val rotationDegrees: Int) {
  class Builder {
    private var rotationDegrees = 0

    fun setRotationDegrees(degrees: Int) = apply { rotationDegrees = degrees }

    fun build() = ImageProcessingOptions(rotationDegrees)
  }

  companion object {
    fun builder() = Builder()
  }
}
