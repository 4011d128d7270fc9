package pl.quaderex.organizer;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean(null);
  public static final String APPLICATION_ID = "pl.quaderex.organizer";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "inforNews";
  public static final int VERSION_CODE = 63;
  public static final String VERSION_NAME = "2.1.0";
  public static final String GCM_SENDER_ID = "YOUR_GCM_SENDER_ID";
  public static final boolean ALLOW_FABRIC = true;
  public static final String SERVICE_ID = "InforFK";
  public static final String SERVER_URL = "https://service.example";
  public static final String TEST_TRACKER_ID = "YOUR_TRACKER_ID";
  public static final String SERVER_URL_TEST = "https://service.example";
  public static final boolean ALLOW_LOGS = false;
  public static final boolean PAYMENTS_ENABLED = true;
  public static final String AUTH_CREDIENTALS = "";
  public static final String AUTH_CREDIENTALS_LOGIN = "";
  public static final String AUTH_CREDIENTALS_PASSWORD = "";
  public static final boolean OLD_UI_ELEMENTS = false;
  public static final boolean SHOW_ADMOB_ADS = false;
  public static final boolean REMOTE_ACCESS = false;
  public static final boolean ADS_TEST_DEVICE = false;
  public static final boolean SEND_EMAIL = false;
  public static final boolean SHOW_ADS = true;
  public static final boolean SHOW_LOGIN = false;
}
