package one.basta.launcher;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "one.basta.launcher";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 1001;
  public static final String VERSION_NAME = "0.10.1";
  public static final String GOLEMIO_API_KEY = "";
}
