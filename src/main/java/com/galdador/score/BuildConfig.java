package com.galdador.score;

public final class BuildConfig {
  public final static boolean DEBUG = false;
}
