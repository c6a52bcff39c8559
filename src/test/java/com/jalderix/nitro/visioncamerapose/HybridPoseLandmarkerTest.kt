package com.jalderix.nitro.visioncamerapose

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import com.evbelix.app.MainActivity
import com.jalderix.nitro.NitroModules
import com.jalderix.nitro.camera.BitmapFrame
import com.jalderix.nitro.camera.HybridFrameSpec
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HybridPoseLandmarkerTest {
  private lateinit var landmarker: HybridPoseLandmarkerSpec
  private var frames = 0

  /** As the app does: MainActivity loads the app, then JavaScript asks Nitro for "PoseLandmarker". */
  @Before
  fun startApp() {
    Robolectric.buildActivity(MainActivity::class.java).setup()
    landmarker = NitroModules.createHybridObject("PoseLandmarker") as HybridPoseLandmarkerSpec
  }

  private fun image(width: Int, height: Int, vararg boxes: Rect, color: Int = Color.WHITE): Bitmap =
    Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).apply {
      eraseColor(Color.BLACK)
      val paint = Paint().also { it.color = color }
      boxes.forEach { Canvas(this).drawRect(it, paint) }
    }

  /** The next camera frame, 33 ms after the one before. */
  private fun frame(bitmap: Bitmap, rotation: Int = 0) = BitmapFrame(bitmap, rotation, frames++ * 33e6)

  private fun poses(bitmap: Bitmap, rotation: Int = 0) = landmarker.detectPoses(frame(bitmap, rotation)).poses

  private fun assertNear(expected: List<Double>, actual: List<Double>) {
    assertEquals(expected.size, actual.size)
    expected.zip(actual).forEach { (e, a) -> assertEquals(e, a, 1e-4) }
  }

  private fun Landmark.xy() = listOf(x, y)

  @Test
  fun detectPosesFindsEveryFigureUpToNumPosesLeftToRight() {
    val two = image(200, 100, Rect(120, 30, 160, 70), Rect(20, 10, 40, 90))
    landmarker.configure(2.0, 0.0)
    val found = poses(two)
    assertNear(listOf(0.15, 0.7), found.map { it.landmarks[0].x })
    val first = found[0]
    assertEquals(33, first.landmarks.size)
    assertNear(listOf(0.15, 0.1, 0.15, 0.9), first.landmarks[0].xy() + first.landmarks[32].xy())
    assertNear(listOf(0.0, -0.4, 1.0), first.worldLandmarks[0].let { listOf(it.x, it.y, it.visibility) })

    landmarker.configure(1.0, 0.0)
    assertNear(listOf(0.15), poses(two).map { it.landmarks[0].x })
  }

  @Test
  fun configureClampsNumPosesAndKeepsTheDefaultConfidenceUnlessPositive() {
    val seven = image(200, 100, *Array(7) { Rect(it * 25, 0, it * 25 + 10, 100) })
    for ((numPoses, expected) in listOf(10.0 to 6, 0.0 to 1, 2.9 to 2)) {
      landmarker.configure(numPoses, 0.0)
      assertEquals(expected, poses(seven).size)
    }
    // The left figure's box is a fifth bright, the right one's whole.
    val sparse = image(200, 100, Rect(20, 0, 40, 10), Rect(20, 90, 40, 100), Rect(120, 0, 140, 100))
    landmarker.configure(2.0, Double.NaN)
    assertNear(listOf(0.65), poses(sparse).map { it.landmarks[0].x })
    landmarker.configure(2.0, 0.1)
    assertNear(listOf(0.15, 0.65), poses(sparse).map { it.landmarks[0].x })
  }

  @Test
  fun configureRebuildsOnlyWhenTheSettingChanged() {
    val sameTime = frame(image(200, 100, Rect(20, 10, 40, 90)))
    assertEquals(1, landmarker.detectPoses(sameTime).poses.size)
    // The landmarker in use refuses a repeated timestamp, and detection then gives nothing.
    landmarker.configure(1.0, 0.0)
    assertEquals(0, landmarker.detectPoses(sameTime).poses.size)
    landmarker.configure(2.0, 0.0)
    assertEquals(1, landmarker.detectPoses(sameTime).poses.size)
  }

  @Test
  fun rotationMovesTheLandmarks() {
    val corner = image(200, 100, Rect(10, 10, 30, 30))
    assertNear(listOf(0.1, 0.1), poses(corner)[0].landmarks[0].xy())
    assertNear(listOf(0.8, 0.05), poses(corner, 90)[0].landmarks[0].xy())
  }

  @Test
  fun detectGivesTheFirstPoseOrEmptyArraysWithTheTimestamp() {
    landmarker.configure(2.0, 0.0)
    val two = frame(image(200, 100, Rect(20, 10, 40, 90), Rect(120, 30, 160, 70)))
    assertNear(listOf(0.15, 0.1), landmarker.detect(two).landmarks[0].xy())

    val black = frame(image(20, 10))
    assertEquals(PoseResult(emptyArray(), emptyArray(), black.timestamp), landmarker.detect(black))
    val noImage = object : HybridFrameSpec() {
      override val timestamp = 5e6
    }
    assertEquals(PoseResult(emptyArray(), emptyArray(), 5e6), landmarker.detect(noImage))
  }

  @Test
  fun resultsAreEqualByContent() {
    fun result(y: Double) = MultiPoseResult(
      arrayOf(PoseResult(arrayOf(Landmark(0.5, y, 0.0, 1.0)), arrayOf(Landmark(0.0, y - 0.5, 0.0, 1.0)), 1e6)), 1e6)
    assertEquals(result(0.25), result(0.25))
    assertEquals(result(0.25).hashCode(), result(0.25).hashCode())
    assertNotEquals(result(0.25), result(0.75))
  }
}
