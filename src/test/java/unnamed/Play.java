package unnamed;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;

import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/**
 * Starts game.Main the way MicroEmulator does (headless, in MicroEmulator's MIDlet class loader, which
 * rewrites the game's resource loading) and reaches into the running game by reflection.
 */
final class Play {
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LSK = -6, RSK = -7;
	final MIDlet midlet;
	final Object canvas;
	final ArrayList platformRequests = new ArrayList();

	private Play() throws Exception {
		EmulatorContext context = new EmulatorContext() {
			private final DisplayComponent display = new NoUiDisplayComponent();
			private final InputMethod input = new J2SEInputMethod();
			private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
			private final FontManager fonts = new J2SEFontManager();
			public DisplayComponent getDisplayComponent() { return display; }
			public InputMethod getDeviceInputMethod() { return input; }
			public DeviceDisplay getDeviceDisplay() { return deviceDisplay; }
			public FontManager getDeviceFontManager() { return fonts; }
			public java.io.InputStream getResourceAsStream(String name) {
				return MIDletBridge.getCurrentMIDlet().getClass().getResourceAsStream(name);
			}
			public boolean platformRequest(String url) { platformRequests.add(url); return false; }
		};
		Common common = new Common(context);
		common.initParams(new ArrayList(Arrays.asList(new String[] {"--rms", "memory", "--resizableDevice", "360", "360",
				"game.Main"})),
				new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
		common.initMIDlet(true);
		midlet = MIDletBridge.getCurrentMIDlet();
		Object c = null;
		for (int i = 0; i < 200 && (c = get("game.Main", "canvas")) == null; i++) Thread.sleep(20);
		canvas = c;
	}

	/** A new game: fresh classes, fresh statics, fresh memory RMS. */
	static Play start() throws Exception { return new Play(); }

	Class type(String name) throws Exception { return Class.forName(name, true, midlet.getClass().getClassLoader()); }

	private Field field(String cls, String name) throws Exception {
		for (Class c = type(cls); c != null; c = c.getSuperclass()) {
			try { Field f = c.getDeclaredField(name); f.setAccessible(true); return f; } catch (NoSuchFieldException e) { }
		}
		throw new NoSuchFieldException(cls + "." + name);
	}

	Object get(String cls, String name) throws Exception { return field(cls, name).get(null); }
	Object get(Object target, String name) throws Exception { return field(target.getClass().getName(), name).get(target); }
	int getInt(String cls, String name) throws Exception { return ((Number) get(cls, name)).intValue(); }
	void set(String cls, String name, Object value) throws Exception { field(cls, name).set(null, value); }
	void set(Object target, String name, Object value) throws Exception { field(target.getClass().getName(), name).set(target, value); }

	/** Calls a static (target = class name) or instance method by name and the arguments' types. */
	Object call(Object target, String name, Object... args) throws Exception {
		Class c = target instanceof String ? type((String) target) : target.getClass();
		for (; c != null; c = c.getSuperclass()) {
			for (Method m : c.getDeclaredMethods()) {
				if (m.getName().equals(name) && accepts(m.getParameterTypes(), args)) {
					m.setAccessible(true);
					return m.invoke(target instanceof String ? null : target, args);
				}
			}
		}
		throw new NoSuchMethodException(name);
	}

	private static boolean accepts(Class[] types, Object[] args) {
		if (types.length != args.length) return false;
		for (int i = 0; i < types.length; i++) {
			Object a = args[i];
			boolean boxed = a instanceof Number || a instanceof Boolean || a instanceof Character;
			if (types[i].isPrimitive() ? !boxed : a != null && !types[i].isInstance(a)) return false;
		}
		return true;
	}

	int state() throws Exception { return getInt("unnamed.GameCanvas", "screenState"); }

	/** Waits until the game is in the state (and done loading), at most the given seconds. */
	boolean waitState(int state, int seconds) throws Exception {
		for (int i = 0; i < seconds * 50; i++) {
			if (state() == state && !((Boolean) get("unnamed.GameCanvas", "loading")).booleanValue()) return true;
			Thread.sleep(20);
		}
		return false;
	}

	/** Waits until n frames have been drawn; a slow machine does not reach the bound (5 s more than 0.2 s a frame). */
	void frames(int n) throws Exception {
		int start = getInt("unnamed.GameCanvas", "frameCounter");
		for (int i = 0; i < 500 + n * 20 && getInt("unnamed.GameCanvas", "frameCounter") - start < n; i++) Thread.sleep(10);
	}

	/** Presses and releases a key (MIDP key code), as the device does. */
	void key(int code) throws Exception {
		call(canvas, "keyPressed", Integer.valueOf(code));
		frames(2);
		call(canvas, "keyReleased", Integer.valueOf(code));
		frames(2);
	}

	void hold(int code, int frames) throws Exception {
		call(canvas, "keyPressed", Integer.valueOf(code));
		frames(frames);
		call(canvas, "keyReleased", Integer.valueOf(code));
		frames(2);
	}

	void stop() throws Exception {
		set("unnamed.GameCanvas", "exitRequested", Boolean.TRUE);
		Thread.sleep(100);
	}
}
