package expo.modules.audiodecoder;

public final class R {
  private R() {}
}
