package am.mediastre.mediastreamplatformsdkandroid;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "am.mediastre.mediastreamplatformsdkandroid";
  public static final String BUILD_TYPE = "release";
  public static final String SDK_VERSION = "11.3.0-dev.6";
}
