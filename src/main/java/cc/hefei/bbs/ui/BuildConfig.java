package cc.hefei.bbs.ui;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
