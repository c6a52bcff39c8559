// Stand-in for Nitro Modules' HybridObject: a Kotlin object whose native half (CxxPart) is made through
// initHybrid when the object is handed out.
package com.jalderix.nitro.core

import com.facebook.jni.HybridData

abstract class HybridObject {
  var cxxPart: CxxPart? = null
    private set

  protected abstract fun createCxxPart(): CxxPart

  internal fun attachCxxPart() {
    cxxPart = createCxxPart()
  }

  abstract class CxxPart(javaPart: HybridObject) {
    @Suppress("LeakingThis")
    val hybridData: HybridData = initHybrid()

    protected abstract fun initHybrid(): HybridData
  }
}
