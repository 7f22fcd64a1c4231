package com.lorvivik.libumeng;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class LibraryConfig {
  /** default package name. */
    public static final String PACKAGE_NAME = "com.lorvivik.libumeng";
  /**
   * Build type. Value is one of the followings:
   * <ul>
   * <li>{@code "debug"},</li>
   * <li>{@code "release"},</li>
   * </ul>
   */
    public static final String BUILD_TYPE = "release";
  /* debug build setting. */
    public static final boolean DEBUG = false;
  /* information about library package. */
  /** version code is build version. */
    public static final int VERSION_CODE = 104;
  /** version name. */
    public static final String VERSION_NAME = "1.0.0";
}
