package com.evbelix.app

import android.graphics.BitmapFactory
import com.jalderix.nitro.NitroModules
import com.jalderix.nitro.camera.BitmapFrame
import com.jalderix.nitro.visioncamerapose.HybridPoseLandmarkerSpec
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import kotlin.math.abs

/**
 * Starts the app (README's start command): Robolectric creates MainApplication from the manifest, this
 * starts MainActivity and prints what it shows. Then it plays the JavaScript side: it gets "PoseLandmarker"
 * from Nitro, configures it and feeds the image files in -Dimages (comma-separated) as camera frames 33 ms
 * apart with buffering on, printing the poses of each, and captures the frame nearest to -DcaptureNs (by
 * default the middle frame's time) as a JPEG, mirrored with -Dmirror=true. Last it presses back.
 * Surefire's default pattern leaves it out of the tests.
 */
@RunWith(RobolectricTestRunner::class)
class Launcher {
  private fun property(name: String, default: String) = System.getProperty(name)?.takeIf { it.isNotBlank() } ?: default

  @Test
  fun start() {
    val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    val component = activity.reactActivityDelegate.mainComponentName
    val theme = activity.resources.getResourceEntryName(activity.themeResId)
    println("${activity.title} shows component \"$component\" with theme $theme")

    val images = property("images", "").split(',').filter { it.isNotBlank() }
    if (images.isNotEmpty()) {
      // One object for detectPoses and one for detect, as each refuses a frame time that it has seen.
      val multi = NitroModules.createHybridObject("PoseLandmarker") as HybridPoseLandmarkerSpec
      val single = NitroModules.createHybridObject("PoseLandmarker") as HybridPoseLandmarkerSpec
      multi.configure(property("numPoses", "1").toDouble(), property("confidence", "0").toDouble())
      multi.setFrameBuffering(true)
      val rotation = property("rotation", "0").toInt()
      val times = images.indices.map { it * 33e6 }
      images.forEachIndexed { i, path ->
        val bitmap = BitmapFactory.decodeFile(path) ?: error("Can't read the image $path")
        val frame = BitmapFrame(bitmap, rotation, times[i])
        val poses = multi.detectPoses(frame).poses
        println("Frame $i ($path, ${bitmap.width}x${bitmap.height}): ${poses.size} pose(s)")
        poses.forEachIndexed { p, pose ->
          val first = pose.landmarks[0]
          println("  pose $p: first landmark (%.3f, %.3f), score %.2f".format(first.x, first.y, first.visibility))
        }
        println("  detect: ${single.detect(frame).landmarks.size} landmarks")
      }
      val target = property("captureNs", "${times[times.lastIndex / 2]}").toDouble()
      val path = multi.captureNearest(target, property("mirror", "false").toBoolean())
      val source = times.indices.minBy { abs(times[it] - target) }
      val size = BitmapFactory.decodeFile(path)?.let { "${it.width}x${it.height}" } ?: "nothing saved"
      println("Capture nearest to $target ns: frame $source -> \"$path\" ($size)")
    }

    activity.onBackPressed()
    val outcome = if (shadowOf(activity).isTaskMovedToBack) "task moved to back" else "finishing=${activity.isFinishing}"
    println("Back pressed: $outcome")
  }
}
