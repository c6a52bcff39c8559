/*
 * Bundles the pose results for one frame with a timestamp, comparing and hashing array contents
 * rather than references, and exposes a static factory for native code.
 */
package com.jalderix.nitro.visioncamerapose

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip
import java.util.Objects

/**
 * Represents the JavaScript object/struct "MultiPoseResult".
 */
@Suppress("RedundantUnitReturnType", "UNUSED_PARAMETER")
data class MultiPoseResult(
  val poses: Array<PoseResult>,
  val timestampNs: Double
) {
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is MultiPoseResult) return false
    // deepEquals walks the poses arrays element by element via PoseResult.equals; plain array
    // equality would only match the same array instance.
    return Objects.deepEquals(poses, other.poses) && Objects.deepEquals(timestampNs, other.timestampNs)
  }

  override fun hashCode(): Int {
    // contentDeepHashCode descends into poses, keeping hashes consistent with the content-based
    // equals.
    return arrayOf<Any?>(poses, timestampNs).contentDeepHashCode()
  }

  @Suppress("KotlinJniMissingFunction", "unused")
  private companion object {
    @DoNotStrip
    @Keep
    @JvmStatic
    private fun fromCpp(poses: Array<PoseResult>, timestampNs: Double): MultiPoseResult {
      return MultiPoseResult(poses, timestampNs)
    }
  }
}
