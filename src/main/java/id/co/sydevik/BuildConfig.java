package id.co.sydevik;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "id.co.sydevik";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "4.02.070";
  public static final int VERSION_CODE = 38;
}
