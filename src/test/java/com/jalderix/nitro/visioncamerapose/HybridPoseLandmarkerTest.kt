/*
 * Tests the PoseLandmarker hybrid object the way JavaScript uses it: each test starts
 * MainActivity, gets the object from Nitro by name, and then mostly feeds it Bitmap frames 33 ms
 * apart. The PoseLandmarker class it runs on finds bright boxes rather than people, so every
 * expected coordinate follows from box geometry. The later tests cover the frame ring behind
 * captureNearest.
 */
package com.jalderix.nitro.visioncamerapose

import android.graphics.Bitmap
import android.graphics.BitmapFactory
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
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class HybridPoseLandmarkerTest {
  private lateinit var landmarker: HybridPoseLandmarkerSpec
  /**
   * The first frame of each test has timestamp 0 and the n-th has n × 33e6 ns, which capture(0.0)
   * relies on.
   */
  private var frames = 0

  /** As the app does: MainActivity loads the app, then JavaScript asks Nitro for "PoseLandmarker". */
  @Before
  fun startApp() {
    // setup() runs ReactHost.start, and the NitroModules module it creates stores the app context
    // whose cache directory captures go to.
    Robolectric.buildActivity(MainActivity::class.java).setup()
    landmarker = NitroModules.createHybridObject("PoseLandmarker") as HybridPoseLandmarkerSpec
  }

  /**
   * A Rect's right and bottom edges are exclusive, so Rect(20, 10, 40, 90) fills columns 20–39 and
   * rows 10–89.
   */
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
    // PoseLandmarker computes in Float, so a value such as 0.15 arrives only near 0.15.
    expected.zip(actual).forEach { (e, a) -> assertEquals(e, a, 1e-4) }
  }

  private fun Landmark.xy() = listOf(x, y)

  private fun capture(targetFrameNs: Double, mirror: Boolean = false): Bitmap =
    BitmapFactory.decodeFile(landmarker.captureNearest(targetFrameNs, mirror))

  /** JPEG shifts colours a little. */
  private fun assertColor(expected: Int, actual: Int) = listOf<(Int) -> Int>(Color::red, Color::green, Color::blue)
    .forEach { channel -> assertEquals(channel(expected).toFloat(), channel(actual).toFloat(), 40f) }

  @Test
  fun detectPosesFindsEveryFigureUpToNumPosesLeftToRight() {
    // The right figure is listed first, yet results run left to right because PoseLandmarker scans
    // columns from 0. The left box gives x = 30/200 = 0.15 and y from 10/100 = 0.1 to 90/100 =
    // 0.9; the right box gives x = 140/200 = 0.7.
    val two = image(200, 100, Rect(120, 30, 160, 70), Rect(20, 10, 40, 90))
    landmarker.configure(2.0, 0.0)
    val found = poses(two)
    assertNear(listOf(0.15, 0.7), found.map { it.landmarks[0].x })
    val first = found[0]
    assertEquals(33, first.landmarks.size)
    assertNear(listOf(0.15, 0.1, 0.15, 0.9), first.landmarks[0].xy() + first.landmarks[32].xy())
    // World y is measured from the box's middle row: (10 − 50)/100 = −0.4. Visibility is the box's
    // bright share, 1.0 for a filled box.
    assertNear(listOf(0.0, -0.4, 1.0), first.worldLandmarks[0].let { listOf(it.x, it.y, it.visibility) })

    landmarker.configure(1.0, 0.0)
    assertNear(listOf(0.15), poses(two).map { it.landmarks[0].x })
  }

  @Test
  fun configureClampsNumPosesAndKeepsTheDefaultConfidenceUnlessPositive() {
    val seven = image(200, 100, *Array(7) { Rect(it * 25, 0, it * 25 + 10, 100) })
    // The expectations show numPoses clamped to 1..6 and truncated: 10 gives 6, 0 gives 1 and 2.9
    // gives 2.
    for ((numPoses, expected) in listOf(10.0 to 6, 0.0 to 1, 2.9 to 2)) {
      landmarker.configure(numPoses, 0.0)
      assertEquals(expected, poses(seven).size)
    }
    // The left figure's box is a fifth bright, the right one's whole.
    val sparse = image(200, 100, Rect(20, 0, 40, 10), Rect(20, 90, 40, 100), Rect(120, 0, 140, 100))
    // That gives the left figure a score of 0.2. NaN keeps the default threshold, which drops it,
    // while 0.1 keeps both figures, at x = 30/200 = 0.15 and 130/200 = 0.65.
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
    // These are the same settings as already in use, so the landmarker is not rebuilt. Changing
    // numPoses to 2 below builds a fresh PoseLandmarker, which has seen no timestamp yet.
    assertEquals(0, landmarker.detectPoses(sameTime).poses.size)
    landmarker.configure(2.0, 0.0)
    assertEquals(1, landmarker.detectPoses(sameTime).poses.size)
  }

  @Test
  fun rotationMovesTheLandmarks() {
    val corner = image(200, 100, Rect(10, 10, 30, 30))
    assertNear(listOf(0.1, 0.1), poses(corner)[0].landmarks[0].xy())
    // Turned 90° clockwise, the 200×100 image becomes 100×200 and a point (x, y) moves to (100 −
    // y, x). The box then covers columns 70–90 and rows 10–30, so x = 80/100 = 0.8 and y = 10/200
    // = 0.05.
    assertNear(listOf(0.8, 0.05), poses(corner, 90)[0].landmarks[0].xy())
  }

  @Test
  fun detectGivesTheFirstPoseOrEmptyArraysWithTheTimestamp() {
    landmarker.configure(2.0, 0.0)
    val two = frame(image(200, 100, Rect(20, 10, 40, 90), Rect(120, 30, 160, 70)))
    assertNear(listOf(0.15, 0.1), landmarker.detect(two).landmarks[0].xy())

    val black = frame(image(20, 10))
    assertEquals(PoseResult(emptyArray(), emptyArray(), black.timestamp), landmarker.detect(black))
    // This frame is not a NativeFrame, so there is no image to read.
    val noImage = object : HybridFrameSpec() {
      override val timestamp = 5e6
    }
    assertEquals(PoseResult(emptyArray(), emptyArray(), 5e6), landmarker.detect(noImage))
  }

  @Test
  fun resultsAreEqualByContent() {
    fun result(y: Double) = MultiPoseResult(
      arrayOf(PoseResult(arrayOf(Landmark(0.5, y, 0.0, 1.0)), arrayOf(Landmark(0.0, y - 0.5, 0.0, 1.0)), 1e6)), 1e6)
    // Each call builds separate arrays, so the results must compare array contents, not array
    // identity.
    assertEquals(result(0.25), result(0.25))
    assertEquals(result(0.25).hashCode(), result(0.25).hashCode())
    assertNotEquals(result(0.25), result(0.75))
  }

  @Test
  fun captureNearestSavesTheNearestBufferedFrameAsJpegInTheCacheDir() {
    landmarker.setFrameBuffering(true)
    // The frames are at 0, 33e6 and 66e6 ns; 40e6 is nearest to 33e6, the green frame.
    listOf(Color.RED, Color.GREEN, Color.BLUE).forEach { poses(image(40, 20, Rect(0, 0, 40, 20), color = it)) }
    val path = File(landmarker.captureNearest(40e6, false))
    assertEquals(NitroModules.applicationContext!!.cacheDir, path.parentFile)
    assertTrue(path.name, path.name.matches(Regex("strike_\\d+_0\\.jpg")))
    assertColor(Color.GREEN, BitmapFactory.decodeFile(path.path).getPixel(20, 10))
  }

  @Test
  fun captureRotatesThenMirrors() {
    landmarker.setFrameBuffering(true)
    poses(image(40, 20, Rect(0, 0, 40, 10)), 90)
    // Turned clockwise, the white top half is on the right; mirrored after that, on the left.
    val turned = capture(0.0)
    assertEquals(listOf(20, 40), listOf(turned.width, turned.height))
    assertColor(Color.WHITE, turned.getPixel(15, 20))
    assertColor(Color.BLACK, turned.getPixel(5, 20))
    // A second capture of the same frame still works, so capturing does not remove a frame from
    // the ring.
    val mirrored = capture(0.0, mirror = true)
    assertColor(Color.WHITE, mirrored.getPixel(5, 20))
    assertColor(Color.BLACK, mirrored.getPixel(15, 20))
  }

  @Test
  fun framesAreKeptAtMost480Wide() {
    landmarker.setFrameBuffering(true)
    poses(image(1920, 1080))
    // 480/1920 = 0.25 and 1080 × 0.25 = 270, so the aspect ratio is kept.
    assertEquals(listOf(480, 270), capture(0.0).let { listOf(it.width, it.height) })
  }

  @Test
  fun captureIsEmptyWhileNothingIsBuffered() {
    poses(image(40, 20))
    landmarker.setFrameBuffering(true)
    assertEquals("", landmarker.captureNearest(0.0, false))
    poses(image(40, 20))
    landmarker.setFrameBuffering(false)
    // Turning buffering off leaves nothing to capture, not even the frame at 33e6.
    assertEquals("", landmarker.captureNearest(33e6, false))
  }

  @Test
  fun theRingKeepsTheLatest48Frames() {
    landmarker.setFrameBuffering(true)
    poses(image(8, 8, Rect(0, 0, 8, 8), color = Color.RED))
    // With room for 49 frames, the red one at time 0 would be the nearest to 0.0; the blue pixel
    // shows that the 48 later frames pushed it out.
    repeat(48) { poses(image(8, 8, Rect(0, 0, 8, 8), color = Color.BLUE)) }
    assertColor(Color.BLUE, capture(0.0).getPixel(4, 4))
  }
}
