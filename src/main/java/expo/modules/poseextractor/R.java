package expo.modules.poseextractor;

public final class R {
  private R() {}
}
