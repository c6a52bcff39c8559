package com.swmansion.audioapi;

public final class R {
  private R() {}

  public static final class drawable {
    private drawable() {}

    public static int next = 2131231135;

    public static int pause = 2131231149;

    public static int play = 2131231152;

    public static int previous = 2131231153;

    public static int skip_backward_15 = 2131231164;

    public static int skip_forward_15 = 2131231165;

    public static int stop = 2131231167;
  }
}
