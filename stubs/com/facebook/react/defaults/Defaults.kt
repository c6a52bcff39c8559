// Stand-in for React Native's defaults: the new architecture's entry point and the default activity delegate.
package com.facebook.react.defaults

import com.facebook.react.ReactActivity
import com.facebook.react.ReactActivityDelegate
import com.facebook.react.common.ReleaseLevel

object DefaultNewArchitectureEntryPoint {
  var releaseLevel: ReleaseLevel = ReleaseLevel.STABLE
  var fabricEnabled: Boolean = false
    private set

  fun load() {
    fabricEnabled = true
  }
}

open class DefaultReactActivityDelegate(
  activity: ReactActivity,
  mainComponentName: String,
  val fabricEnabled: Boolean = false,
) : ReactActivityDelegate(activity, mainComponentName)
