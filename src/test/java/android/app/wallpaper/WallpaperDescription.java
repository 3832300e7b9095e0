package android.app.wallpaper;

/**
 * Test-only placeholder: Robolectric 4.18.1's WallpaperManager shadow names this API 36 class, which the
 * SDK 35 android-all jar lacks; without it WallpaperManager throws NoClassDefFoundError under test.
 */
public final class WallpaperDescription {
}
