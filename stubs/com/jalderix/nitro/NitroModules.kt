// Stand-in for Nitro Modules' Android side: its React Native module and package, and the registry of
// hybrid objects that native libraries fill when they load and that JavaScript creates objects from.
package com.jalderix.nitro

import com.facebook.react.BaseReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.module.model.ReactModuleInfo
import com.facebook.react.module.model.ReactModuleInfoProvider
import com.jalderix.nitro.core.HybridObject

class NitroModules(reactContext: ReactApplicationContext) : NativeModule {
  init {
    applicationContext = reactContext
  }

  companion object {
    const val NAME = "NitroModules"

    /** The context of the running app, set when the host creates this module. */
    var applicationContext: ReactApplicationContext? = null
      private set

    /** What JavaScript calls to get a hybrid object by its registered name. */
    fun createHybridObject(name: String): HybridObject = HybridObjectRegistry.createHybridObject(name)
  }
}

class NitroModulesPackage : BaseReactPackage() {
  override fun getModule(name: String, reactContext: ReactApplicationContext): NativeModule? =
    if (name == NitroModules.NAME) NitroModules(reactContext) else null

  override fun getReactModuleInfoProvider() =
    ReactModuleInfoProvider { mapOf(NitroModules.NAME to ReactModuleInfo(NitroModules.NAME)) }
}

object HybridObjectRegistry {
  private val constructors = HashMap<String, Class<out HybridObject>>()

  /** Called by native libraries as they load. */
  @JvmStatic
  fun registerHybridObjectConstructor(name: String, type: Class<out HybridObject>) {
    constructors[name] = type
  }

  fun createHybridObject(name: String): HybridObject {
    val type = constructors[name] ?: throw IllegalArgumentException("No HybridObject is registered as \"$name\"")
    return type.getDeclaredConstructor().newInstance().also { it.attachCxxPart() }
  }
}
