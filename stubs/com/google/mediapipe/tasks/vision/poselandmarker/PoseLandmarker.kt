// Stand-in for MediaPipe's PoseLandmarker, whose model and native engine can't run here. It finds bright
// figures instead of people: each run of neighbouring columns that hold a bright pixel (max of R, G, B at
// least 128) is one figure, boxed by its bright rows and scored by the share of bright pixels in its box.
// Each pose has 33 landmarks spread evenly down the box's centre line, from top to bottom.
package com.google.mediapipe.tasks.vision.poselandmarker

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Matrix
import com.google.mediapipe.framework.image.MPImage
import com.google.mediapipe.tasks.components.containers.Landmark
import com.google.mediapipe.tasks.components.containers.NormalizedLandmark
import com.google.mediapipe.tasks.core.BaseOptions
import com.google.mediapipe.tasks.vision.core.ImageProcessingOptions
import com.google.mediapipe.tasks.vision.core.RunningMode

class PoseLandmarker private constructor(private val options: PoseLandmarkerOptions) {
  private var lastTimestampMs = Long.MIN_VALUE
  private var closed = false

  class PoseLandmarkerOptions(
    val baseOptions: BaseOptions?,
    val runningMode: RunningMode,
    val numPoses: Int,
    val minPoseDetectionConfidence: Float,
  ) {
    class Builder {
      private var baseOptions: BaseOptions? = null
      private var runningMode = RunningMode.IMAGE
      private var numPoses = 1
      private var minPoseDetectionConfidence = 0.5f

      fun setBaseOptions(value: BaseOptions) = apply { baseOptions = value }

      fun setRunningMode(value: RunningMode) = apply { runningMode = value }

      fun setNumPoses(value: Int) = apply { numPoses = value }

      fun setMinPoseDetectionConfidence(value: Float) = apply { minPoseDetectionConfidence = value }

      fun build() = PoseLandmarkerOptions(baseOptions, runningMode, numPoses, minPoseDetectionConfidence)
    }

    companion object {
      fun builder() = Builder()
    }
  }

  private class Figure(val left: Int, val right: Int, val top: Int, val bottom: Int, val score: Float)

  fun detectForVideo(image: MPImage, imageProcessingOptions: ImageProcessingOptions, timestampMs: Long): PoseLandmarkerResult {
    check(!closed) { "PoseLandmarker is closed" }
    require(options.runningMode == RunningMode.VIDEO) { "detectForVideo needs RunningMode.VIDEO" }
    /**
     * A timestamp that is not later than the last one throws IllegalArgumentException in this
     * stub; MediaPipe's VIDEO mode also rejects such timestamps, but throws its own
     * MediaPipeException.
     */
    require(timestampMs > lastTimestampMs) { "Timestamp $timestampMs is not after $lastTimestampMs" }
    lastTimestampMs = timestampMs
    val bitmap = rotate(image.bitmap, imageProcessingOptions.rotationDegrees)
    val w = bitmap.width
    val h = bitmap.height
    val pixels = IntArray(w * h).also { bitmap.getPixels(it, 0, w, 0, 0, w, h) }
    fun bright(x: Int, y: Int) = pixels[y * w + x].let { maxOf(Color.red(it), Color.green(it), Color.blue(it)) >= 128 }
    val brightColumn = BooleanArray(w) { x -> (0 until h).any { bright(x, it) } }

    val figures = ArrayList<Figure>()
    var x = 0
    while (x < w) {
      if (!brightColumn[x]) { x++; continue }
      val left = x
      while (x < w && brightColumn[x]) x++
      val rowCounts = (0 until h).map { y -> (left until x).count { bright(it, y) } }
      val top = rowCounts.indexOfFirst { it > 0 }
      val bottom = rowCounts.indexOfLast { it > 0 } + 1
      figures += Figure(left, x, top, bottom, rowCounts.sum().toFloat() / ((x - left) * (bottom - top)))
    }

    val poses = figures.filter { it.score >= options.minPoseDetectionConfidence }.take(options.numPoses)
    val landmarks = poses.map { f ->
      landmarkRows(f).map { y -> NormalizedLandmark((f.left + f.right) / 2f / w, y / h, 0f, f.score) }
    }
    val worldLandmarks = poses.map { f ->
      landmarkRows(f).map { y -> Landmark(0f, (y - (f.top + f.bottom) / 2f) / h, 0f, f.score) }
    }
    return PoseLandmarkerResult(landmarks, worldLandmarks)
  }

  private fun landmarkRows(f: Figure) = List(LANDMARKS) { i -> f.top + (f.bottom - f.top) * i / (LANDMARKS - 1f) }

  private fun rotate(bitmap: Bitmap, degrees: Int): Bitmap =
    if (degrees % 360 == 0) bitmap
    else Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, Matrix().apply { postRotate(degrees.toFloat()) }, false)

  /**
   * In this stub close only sets a flag that makes later detectForVideo calls throw; MediaPipe's
   * close also releases the task's native resources.
   */
  fun close() {
    closed = true
  }

  companion object {
    private const val LANDMARKS = 33

    /** Opens the model asset through the context, which throws when it is missing. */
    fun createFromOptions(context: Context, options: PoseLandmarkerOptions): PoseLandmarker {
      val model = options.baseOptions?.modelAssetPath ?: throw IllegalArgumentException("No model asset is set")
      context.assets.open(model).close()
      return PoseLandmarker(options)
    }
  }
}

class PoseLandmarkerResult(
  private val landmarks: List<List<NormalizedLandmark>>,
  private val worldLandmarks: List<List<Landmark>>,
) {
  fun landmarks() = landmarks

  fun worldLandmarks() = worldLandmarks
}
