package com.galnonex.BradInParis;

public final class BuildConfig {
  public final static boolean DEBUG = false;
}
