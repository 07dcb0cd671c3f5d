package android.app.wallpaper;

/**
 * Robolectric 4.18.1's wallpaper shadow names this Android 16 class, which SDK 35 lacks, so
 * WallpaperManager can't load without it. An empty class of that name on the test classpath lets
 * the shadow load; nothing here calls it.
 */
public final class WallpaperDescription {
}
