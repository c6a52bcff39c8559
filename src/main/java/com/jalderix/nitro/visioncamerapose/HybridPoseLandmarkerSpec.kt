/*
 * Declares the abstract Kotlin side of a pose-landmarker hybrid object whose methods are reached
 * from native code. A subclass implements the five pose methods. The base class pairs each
 * instance with the CxxPart from createCxxPart, whose native initHybrid returns the HybridData
 * linking it to its C++ counterpart. @DoNotStrip and @Keep keep these members under their names so
 * JNI lookups still find them after shrinking.
 */
package com.jalderix.nitro.visioncamerapose

import androidx.annotation.Keep
import com.facebook.jni.HybridData
import com.facebook.proguard.annotations.DoNotStrip
import com.jalderix.nitro.camera.HybridFrameSpec
import com.jalderix.nitro.core.HybridObject

/**
 * A Kotlin class representing the PoseLandmarker HybridObject.
 * Implement this abstract class to create Kotlin-based instances of PoseLandmarker.
 */
@Suppress("RedundantSuppression", "KotlinJniMissingFunction", "ClassName", "UNUSED_PARAMETER", "RedundantVisibilityModifier", "UNUSED_VARIABLE", "RedundantUnitReturnType", "PropertyName", "MemberVisibilityCanBePrivate", "FunctionName")
@DoNotStrip
public abstract class HybridPoseLandmarkerSpec: HybridObject() {
  protected open class CxxPart(javaPart: HybridPoseLandmarkerSpec): HybridObject.CxxPart(javaPart) {
    /**
     * Has no Kotlin body, so a loaded native library must provide it; otherwise the JVM throws
     * UnsatisfiedLinkError when it is called.
     */
    protected override external fun initHybrid(): HybridData
  }

  // Default implementation of `HybridObject.toString()`
  override fun toString(): String {
    return "[HybridObject PoseLandmarker]"
  }

  // Default implementation of CxxPart
  override fun createCxxPart(): HybridPoseLandmarkerSpec.CxxPart {
    // CxxPart is open, so a subclass can override this to return its own part.
    return HybridPoseLandmarkerSpec.CxxPart(this)
  }

  @DoNotStrip
  @Keep
  public abstract fun configure(numPoses: Double, minDetectionConfidence: Double): Unit

  @DoNotStrip
  @Keep
  public abstract fun setFrameBuffering(enabled: Boolean): Unit

  @DoNotStrip
  @Keep
  public abstract fun detect(frame: HybridFrameSpec): PoseResult

  @DoNotStrip
  @Keep
  public abstract fun detectPoses(frame: HybridFrameSpec): MultiPoseResult

  @DoNotStrip
  @Keep
  public abstract fun captureNearest(targetFrameNs: Double, mirror: Boolean): String

  companion object {
    protected const val TAG = "HybridPoseLandmarkerSpec"
  }
}
