package com.jalderix.nitro.visioncamerapose;

public final class R {
  private R() {}
}
