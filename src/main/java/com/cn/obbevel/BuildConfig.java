package com.cn.obbevel;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.cn.obbevel";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 17;
  public static final String VERSION_NAME = "1.0.13";
  // Fields from build type: release
  // A system property may point these at other servers (the stand-ins in stubs/)
  public static final String SERVER_URL = System.getProperty("obbevel.server.url", "http://203.0.113.20/sdbusstation/");
  public static final String STATION_SERVER_URL = System.getProperty("obbevel.station.url", "http://203.0.113.30:1996/service.asmx/");
}
