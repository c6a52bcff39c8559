/*
 * Registers a React Native package that exposes no classic native modules, and loads the native
 * library when the class initializes.
 */
package com.jalderix.nitro.visioncamerapose

import com.facebook.react.BaseReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.module.model.ReactModuleInfoProvider

import java.util.HashMap

class VisionCameraPosePackage : BaseReactPackage() {
  /**
   * An empty map means React Native sees no module metadata from this package.
   */
  override fun getReactModuleInfoProvider(): ReactModuleInfoProvider = ReactModuleInfoProvider { HashMap() }

  /**
   * Returns null for every name.
   */
  override fun getModule(name: String, reactContext: ReactApplicationContext): NativeModule? = null

  companion object {
    /**
     * Runs once on class initialization; a load failure propagates out of it.
     */
    init {
      VisionCameraPoseOnLoad.initializeNative()
    }
  }
}
