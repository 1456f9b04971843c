package se.priratia;

/**
 * Build constants. A DEV build shows the API mode selector on the login screen; MainApp starts in
 * MODE.DEV and MainApp.setMode changes the mode at run time (LOCALHOST_PROXY reaches the backend
 * stand-in, see RequestUtil.getBaseUrl).
 */
public final class BuildConfig
{
    public static final MainApp.MODE BUILD_MODE = MainApp.MODE.DEV;
}
