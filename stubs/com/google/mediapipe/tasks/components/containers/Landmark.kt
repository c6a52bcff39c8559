// Stand-in for MediaPipe's landmark containers: a point with its visibility, in world units (Landmark) or
// normalized to the image (NormalizedLandmark).
package com.google.mediapipe.tasks.components.containers

import java.util.Optional

open class Landmark(private val x: Float, private val y: Float, private val z: Float, private val visibility: Float) {
  fun x() = x

  fun y() = y

  fun z() = z

  fun visibility(): Optional<Float> = Optional.of(visibility)
}

class NormalizedLandmark(x: Float, y: Float, z: Float, visibility: Float) : Landmark(x, y, z, visibility)
