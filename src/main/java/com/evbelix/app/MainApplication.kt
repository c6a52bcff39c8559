/*
 * Lazily builds the React Native host from the autolinked package list and forwards application
 * lifecycle events to Expo's dispatcher. On create, it sets the release level, then loads React
 * Native, then notifies Expo modules.
 */
package com.evbelix.app

import android.app.Application
import android.content.res.Configuration
import com.facebook.react.PackageList
import com.facebook.react.ReactApplication
import com.facebook.react.ReactHost
import com.facebook.react.ReactNativeApplicationEntryPoint.loadReactNative
import com.facebook.react.common.ReleaseLevel
import com.facebook.react.defaults.DefaultNewArchitectureEntryPoint
import expo.modules.ApplicationLifecycleDispatcher
import expo.modules.ExpoReactHostFactory

class MainApplication : Application(), ReactApplication {

  /**
   * Built on first access and then reused.
   */
  override val reactHost: ReactHost by lazy {
    ExpoReactHostFactory.getDefaultReactHost(
      context = applicationContext,
      packageList =
        PackageList(this).packages.apply {
        },
    )
  }

  override fun onCreate() {
    super.onCreate()
    // valueOf("STABLE") names the STABLE constant; if the name were ever rejected, the catch falls
    // back to STABLE.
    DefaultNewArchitectureEntryPoint.releaseLevel = try {
      ReleaseLevel.valueOf("stable".uppercase());
    } catch (e: IllegalArgumentException) {
      ReleaseLevel.STABLE;
    }
    // React Native is loaded before Expo's creation callback runs.
    loadReactNative(this);
    ApplicationLifecycleDispatcher.onApplicationCreate(this);
  }

  override fun onConfigurationChanged(newConfig: Configuration) {
    super.onConfigurationChanged(newConfig)
    ApplicationLifecycleDispatcher.onConfigurationChanged(this, newConfig);
  }
}
