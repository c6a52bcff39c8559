// Stand-in for React Native's native module types: the module marker and the React application context.
package com.facebook.react.bridge

import android.content.Context
import android.content.ContextWrapper

interface NativeModule

class ReactApplicationContext(base: Context) : ContextWrapper(base)
