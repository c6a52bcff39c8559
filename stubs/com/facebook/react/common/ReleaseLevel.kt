// Stand-in for React Native's ReleaseLevel: which feature flags a release turns on.
package com.facebook.react.common

enum class ReleaseLevel { EXPERIMENTAL, CANARY, STABLE }
