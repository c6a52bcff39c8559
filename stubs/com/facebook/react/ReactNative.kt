// Stand-in for React Native's application side: the activity delegate, the application's ReactHost, which
// asks every package for its modules when the app loads, the packages and the entry point.
package com.facebook.react

import android.content.Context
import android.os.Bundle
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.defaults.DefaultNewArchitectureEntryPoint
import com.facebook.react.module.model.ReactModuleInfoProvider

open class ReactActivityDelegate(val activity: ReactActivity, private val appKey: String?) {
  open val mainComponentName: String?
    get() = appKey

  /** Loads the app through the application's ReactHost. */
  open fun onCreate(savedInstanceState: Bundle?) {
    (activity.application as ReactApplication).reactHost.start()
  }
}

interface ReactApplication {
  val reactHost: ReactHost
}

class ReactHost(private val context: Context, val packages: List<ReactPackage>) {
  var currentReactContext: ReactApplicationContext? = null
    private set

  /** Creates the React context and the packages' modules, once. */
  fun start() {
    if (currentReactContext != null) return
    val reactContext = ReactApplicationContext(context)
    currentReactContext = reactContext
    packages.forEach { it.createNativeModules(reactContext) }
  }
}

interface ReactPackage {
  fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule>
}

abstract class BaseReactPackage : ReactPackage {
  abstract fun getModule(name: String, reactContext: ReactApplicationContext): NativeModule?

  abstract fun getReactModuleInfoProvider(): ReactModuleInfoProvider

  override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> =
    getReactModuleInfoProvider().getReactModuleInfos().keys.mapNotNull { getModule(it, reactContext) }
}

object ReactNativeApplicationEntryPoint {
  fun loadReactNative(context: Context) {
    DefaultNewArchitectureEntryPoint.load()
  }
}
