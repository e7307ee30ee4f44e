package com.yl.lib.privacy_proxy;

public final class R {
  private R() {}

  public static final class id {
    public static final int end = 0x30060012;

    public static final int fill = 0x30060016;

    public static final int linear = 0x30060034;

    public static final int none = 0x30060041;

    public static final int parent = 0x30060045;

    public static final int start = 0x3006005E;

    private id() {}
  }
}
