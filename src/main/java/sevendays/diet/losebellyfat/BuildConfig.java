package sevendays.diet.losebellyfat;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
