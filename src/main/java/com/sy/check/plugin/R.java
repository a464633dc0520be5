package com.sy.check.plugin;

public final class R {

  /**
   * Default private constructor
   */
  private R() {}

}
