package mobi.welvebex.xdqy.dcn;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}
