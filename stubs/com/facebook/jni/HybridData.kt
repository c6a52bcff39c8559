// Stand-in for fbjni's HybridData, whose real class needs fbjni's native library: it holds the address of
// the native peer that an initHybrid made.
package com.facebook.jni

class HybridData(private val nativePointer: Long) {
  val isValid: Boolean
    get() = nativePointer != 0L
}
