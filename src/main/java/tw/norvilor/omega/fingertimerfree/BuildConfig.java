package tw.norvilor.omega.fingertimerfree;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
