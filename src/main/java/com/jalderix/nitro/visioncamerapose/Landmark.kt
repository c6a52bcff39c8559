/*
 * Holds one landmark as four doubles, with value-based equality and hashing, and a static factory
 * that native code uses to build instances.
 */
package com.jalderix.nitro.visioncamerapose

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip
import java.util.Objects

/**
 * Represents the JavaScript object/struct "Landmark".
 */
@Suppress("RedundantUnitReturnType", "UNUSED_PARAMETER")
data class Landmark(
  val x: Double,
  val y: Double,
  val z: Double,
  val visibility: Double
) {
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is Landmark) return false
    // Boxed Double comparison means NaN equals NaN and 0.0 differs from -0.0.
    return Objects.deepEquals(x, other.x) && Objects.deepEquals(y, other.y) &&
      Objects.deepEquals(z, other.z) && Objects.deepEquals(visibility, other.visibility)
  }

  override fun hashCode(): Int {
    // Hashes the same four values equals compares, so equal landmarks hash alike.
    return arrayOf<Any?>(x, y, z, visibility).contentDeepHashCode()
  }

  @Suppress("KotlinJniMissingFunction", "unused")
  private companion object {
    @DoNotStrip
    @Keep
    @JvmStatic
    private fun fromCpp(x: Double, y: Double, z: Double, visibility: Double): Landmark {
      return Landmark(x, y, z, visibility)
    }
  }
}
