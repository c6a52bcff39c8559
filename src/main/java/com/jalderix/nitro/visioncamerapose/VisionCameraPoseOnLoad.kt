package com.jalderix.nitro.visioncamerapose

import android.util.Log

class VisionCameraPoseOnLoad {
  companion object {
    private const val TAG = "VisionCameraPoseOnLoad"
    private var didLoad = false
    /**
     * Initializes the native part of VisionCameraPose.
     * This method is idempotent and can be called more than once.
     */
    @Suppress("KotlinJniMissingFunction")
    @JvmStatic
    fun initializeNative() {
      // Later calls do nothing once loading has succeeded.
      if (didLoad) return
      try {
        Log.i(TAG, "Loading VisionCameraPose C++ library...")
        System.loadLibrary("VisionCameraPose")
        Log.i(TAG, "Successfully loaded VisionCameraPose C++ library!")
        // Set only after loadLibrary returns, so a failed load is tried again on the next call.
        didLoad = true
      } catch (e: Error) {
        Log.e(TAG, "Failed to load VisionCameraPose C++ library! Is it properly installed and linked? " +
                   "Is the name correct? (see `CMakeLists.txt`, at `add_library(...)`)", e)
        // Rethrown so callers fail at once instead of running without native code.
        throw e
      }
    }
  }
}
