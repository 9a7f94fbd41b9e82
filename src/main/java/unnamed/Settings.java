/*
 * Global switches for sound and for preloading animations, shared as static fields.
 */
package unnamed;

public final class Settings {
	public static boolean soundOn = false;
	public static boolean preloadAnimations = true;
}
