// Stand-in for React Native's module descriptions: what a package tells the host about its modules.
package com.facebook.react.module.model

class ReactModuleInfo(val name: String)

fun interface ReactModuleInfoProvider {
  fun getReactModuleInfos(): Map<String, ReactModuleInfo>
}
