package fr.alvolix.alvolix;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String API_URL_ACTU = "http://www.news-station.example";
  public static final String API_URL_GSON = "https://www.app-agency.example/client/station/";
  public static final String APPLICATION_ID = "fr.alvolix.alvolix";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 14;
  public static final String VERSION_NAME = "1.1.4";
}
