// The native part of VisionCameraPose: loading it registers "PoseLandmarker" with Nitro's registry, and
// HybridPoseLandmarkerSpec.CxxPart.initHybrid gives each Kotlin object its native peer.
#include <jni.h>

namespace {
struct HybridPoseLandmarkerPeer {
  jweak javaPart;
};
}  // namespace

extern "C" JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM* vm, void*) {
  JNIEnv* env = nullptr;
  if (vm->GetEnv(reinterpret_cast<void**>(&env), JNI_VERSION_1_6) != JNI_OK) return JNI_ERR;
  jclass registry = env->FindClass("com/jalderix/nitro/HybridObjectRegistry");
  if (registry == nullptr) return JNI_ERR;
  jclass type = env->FindClass("com/jalderix/nitro/visioncamerapose/HybridPoseLandmarker");
  if (type == nullptr) return JNI_ERR;
  jmethodID registerConstructor = env->GetStaticMethodID(
      registry, "registerHybridObjectConstructor", "(Ljava/lang/String;Ljava/lang/Class;)V");
  if (registerConstructor == nullptr) return JNI_ERR;
  env->CallStaticVoidMethod(registry, registerConstructor, env->NewStringUTF("PoseLandmarker"), type);
  return env->ExceptionCheck() ? JNI_ERR : JNI_VERSION_1_6;
}

extern "C" JNIEXPORT jobject JNICALL
Java_com_jalderix_nitro_visioncamerapose_HybridPoseLandmarkerSpec_00024CxxPart_initHybrid(JNIEnv* env,
                                                                                         jobject thiz) {
  jclass hybridData = env->FindClass("com/facebook/jni/HybridData");
  if (hybridData == nullptr) return nullptr;
  jmethodID constructor = env->GetMethodID(hybridData, "<init>", "(J)V");
  if (constructor == nullptr) return nullptr;
  auto* peer = new HybridPoseLandmarkerPeer{env->NewWeakGlobalRef(thiz)};
  return env->NewObject(hybridData, constructor, reinterpret_cast<jlong>(peer));
}
