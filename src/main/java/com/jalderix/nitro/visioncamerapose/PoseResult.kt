/*
 * Carries one pose as two landmark arrays plus a timestamp. Equality and hashing follow array
 * contents, so two results built separately from the same values are equal, and the private static
 * fromCpp lets native code construct results.
 */
package com.jalderix.nitro.visioncamerapose

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip
import java.util.Objects

/**
 * Represents the JavaScript object/struct "PoseResult".
 */
@Suppress("RedundantUnitReturnType", "UNUSED_PARAMETER")
data class PoseResult(
  val landmarks: Array<Landmark>,
  val worldLandmarks: Array<Landmark>,
  val timestampNs: Double
) {
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is PoseResult) return false
    // Two results with matching landmarks in the same order but different timestampNs are not
    // equal.
    return Objects.deepEquals(landmarks, other.landmarks) &&
      Objects.deepEquals(worldLandmarks, other.worldLandmarks) &&
      Objects.deepEquals(timestampNs, other.timestampNs)
  }

  override fun hashCode(): Int {
    // Each array is hashed by its Landmark contents, not its identity, matching equals.
    return arrayOf<Any?>(landmarks, worldLandmarks, timestampNs).contentDeepHashCode()
  }

  @Suppress("KotlinJniMissingFunction", "unused")
  private companion object {
    @DoNotStrip
    @Keep
    @JvmStatic
    private fun fromCpp(landmarks: Array<Landmark>, worldLandmarks: Array<Landmark>, timestampNs: Double): PoseResult {
      return PoseResult(landmarks, worldLandmarks, timestampNs)
    }
  }
}
