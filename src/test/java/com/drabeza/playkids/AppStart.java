package com.drabeza.playkids;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drabeza.hermes.HermesTestSupport;
import com.drabeza.playkids.views.VideoViewFileDescriptor;
import com.mixpanel.android.mpmetrics.MixPanelAndroidPlugin;
import com.unity3d.player.UnityPlayer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import standin.StandIns;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start as Android and Unity's scripts drive it: the stand-ins, the launcher activity
 * through create, start and resume, then Unity's calls, each followed by the app's own work.
 */
public class AppStart {

	/**
	 * How long one settle waits for the app's work before giving up on it.
	 */
	private static final long WORK_TIMEOUT_MS = 30000;

	public final ActivityController<UnityPlayerActivity> controller;
	public final UnityPlayerActivity activity;
	/** The intents of the activities the app started, in order. */
	public final List<Intent> started = new ArrayList<Intent>();
	/**
	 * Threads settle ignores: those busy before launch, and those still working when a settle
	 * timed out.
	 */
	private final Set<Thread> baseline = new HashSet<Thread>();
	/**
	 * Size of Unity's message list once the launch has settled. messagesSinceLaunch slices from
	 * here, so clearing the messages after launch makes that slice throw
	 * IndexOutOfBoundsException.
	 */
	private final int messagesBeforeCalls;

	private AppStart(Intent intent) {
		StandIns.start();
		// the device's decoder: any file or URL plays, for 20 s
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(20000, 0));
		// Threads already at work are not the app's; idle pool threads are watched, as the app's
		// work may run on them.
		baseline.addAll(busyThreads());
		controller = Robolectric.buildActivity(UnityPlayerActivity.class, intent);
		activity = controller.get();
		// The order Android drives a launch in; focus comes last, once the activity is visible.
		controller.create().start().postCreate(null).resume().visible().windowFocusChanged(true);
		settle();
		System.out.println("Launched " + activity.getClass().getName());
		printStartedActivities();
		messagesBeforeCalls = messages().size();
	}

	/** Makes the next launch a fresh process: the SDKs' singletons, the stand-ins, Unity's messages. */
	public static void freshProcess() {
		HermesTestSupport.freshProcess();
		// Same lock as messages(), so a clear never interleaves with a copy.
		synchronized (UnityPlayer.messages) {
			UnityPlayer.messages.clear();
		}
		MixPanelAndroidPlugin.ResetMixPanelExtraProperties();
	}

	/** Launches the app from its launcher icon. */
	public static AppStart launch() {
		return launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
	}

	public static AppStart launch(Intent intent) {
		// The given intent is changed in place and always targets the launcher activity, whatever
		// component it named.
		intent.setClassName(RuntimeEnvironment.getApplication(), UnityPlayerActivity.class.getName());
		return new AppStart(intent);
	}

	/** Closes the app as Android does when it leaves: pause, stop, destroy. */
	public void close() {
		controller.pause().stop().destroy();
		settle();
	}

	/**
	 * Runs one call of Unity's scripts, like ScenarioPlugin.updateScenario(2), on the main thread,
	 * lets the app's work finish and prints what it started. Returns what the call returned.
	 */
	public Object call(String line) throws Exception {
		System.out.println("> " + line);
		Call call = new Call(line);
		Object target;
		Class<?> type;
		// UnityPlayerActivity maps to the running activity. AnalyticsManager has no target, so
		// only its static methods fit. Any other class is looked up in com.drabeza.playkids, and
		// its static instance() supplies the target.
		if (call.className.equals("UnityPlayerActivity")) {
			target = activity;
			type = UnityPlayerActivity.class;
		} else if (call.className.equals("AnalyticsManager")) {
			target = null;
			type = com.drabeza.playkids.analytics.AnalyticsManager.class;
		} else {
			type = Class.forName("com.drabeza.playkids." + call.className);
			target = type.getMethod("instance").invoke(null);
		}
		Object result = null;
		boolean found = false;
		// The first public method whose name, arity and arguments fit wins. getMethods has no
		// defined order, so when two overloads fit, either may run.
		for (Method method : type.getMethods()) {
			Object[] args = call.argumentsFor(method, activity);
			if (args != null && (target != null || Modifier.isStatic(method.getModifiers()))) {
				result = method.invoke(Modifier.isStatic(method.getModifiers()) ? null : target, args);
				if (method.getReturnType() != void.class) {
					System.out.println("= " + result);
				}
				found = true;
				break;
			}
		}
		if (!found) {
			throw new IllegalArgumentException("No public method fits: " + line);
		}
		settle();
		printStartedActivities();
		return result;
	}

	/**
	 * Lets the app's work finish: the main looper's messages and the threads the app started,
	 * until none is running or sleeping (threads waiting for work count as done).
	 */
	public void settle() {
		// Done only after three quiet rounds in a row, at least 50 ms apart. This catches work
		// that passes from a thread to the looper and back between two checks.
		long deadline = System.currentTimeMillis() + WORK_TIMEOUT_MS;
		int quiet = 0;
		List<Thread> busy = new ArrayList<Thread>();
		while (quiet < 3) {
			shadowOf(Looper.getMainLooper()).idle();
			busy = busyThreads();
			// Any busy thread or pending main-looper message resets the count to 0.
			quiet = busy.isEmpty() && shadowOf(Looper.getMainLooper()).isIdle() ? quiet + 1 : 0;
			if (System.currentTimeMillis() > deadline) {
				System.out.println("Still working after " + WORK_TIMEOUT_MS / 1000 + " s: " + busy);
				// such work, like waiting for an SMS, is not waited for again
				baseline.addAll(busy);
				return;
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				// An interrupt ends the settle early, with the work unchecked.
				return;
			}
		}
	}

	/**
	 * A thread counts as busy when runnable, blocked or sleeping. Threads waiting on a lock or
	 * queue count as idle, like pool threads waiting for tasks. Thread.sleep shows as
	 * TIMED_WAITING, so sleeping is told apart by the stack.
	 */
	private List<Thread> busyThreads() {
		List<Thread> busy = new ArrayList<Thread>();
		for (java.util.Map.Entry<Thread, StackTraceElement[]> entry : Thread.getAllStackTraces().entrySet()) {
			Thread thread = entry.getKey();
			// the JDK's own helpers, like the HTTP keep-alive timer, are not the app's work
			if (baseline.contains(thread) || thread == Thread.currentThread() || thread.getThreadGroup() == null
					|| thread.getThreadGroup().getName().equals("InnocuousThreadGroup")) {
				continue;
			}
			Thread.State state = thread.getState();
			if (state == Thread.State.RUNNABLE || state == Thread.State.BLOCKED || isSleeping(entry.getValue())) {
				busy.add(thread);
			}
		}
		return busy;
	}

	private static boolean isSleeping(StackTraceElement[] stack) {
		// Only the top three frames are looked at, where the sleep call of a sleeping thread sits.
		for (int i = 0; i < stack.length && i < 3; i++) {
			if (stack[i].getClassName().equals("java.lang.Thread") && stack[i].getMethodName().startsWith("sleep")) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Prints each activity the app started, its class and the text it shows; an activity of this
	 * app is brought up for that.
	 */
	public void printStartedActivities() {
		Intent intent;
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
			started.add(intent);
			// An intent with no component is only recorded; there is no class to build.
			if (intent.getComponent() == null) {
				System.out.println("Activity started: " + intent);
				continue;
			}
			String name = intent.getComponent().getClassName();
			if (name.equals(UnityPlayerActivity.class.getName())) {
				// singleTask: the running one is paused, gets the intent and resumes
				controller.pause().newIntent(intent).resume();
				settle();
				System.out.println("Activity started: " + name + " (the running one, new intent)");
				continue;
			}
			try {
				@SuppressWarnings("unchecked")
				Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(name);
				Activity started = Robolectric.buildActivity(type, intent).setup().get();
				// its first second, as a user sees it
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
				settle();
				List<String> texts = new ArrayList<String>();
				collectTexts(started.getWindow().getDecorView(), texts);
				System.out.println("Activity started: " + name + " " + texts);
			} catch (Exception e) {
				System.out.println("Activity started: " + name + " (could not be shown: " + e + ")");
			}
		}
	}

	private static void collectTexts(View view, List<String> texts) {
		// An invisible view hides its children too, so none of them are collected.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof VideoViewFileDescriptor && ((VideoViewFileDescriptor) view).isPlaying()) {
			texts.add("(a video playing)");
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collectTexts(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}

	/** The messages Unity got so far. */
	public static List<String> messages() {
		synchronized (UnityPlayer.messages) {
			// Callers get a copy, so app threads adding messages don't disturb them.
			return new ArrayList<String>(UnityPlayer.messages);
		}
	}

	/** The messages Unity got after this launch was done. */
	public List<String> messagesSinceLaunch() {
		List<String> all = messages();
		return all.subList(messagesBeforeCalls, all.size());
	}

	/** Installs the app with Hermes as an earlier launch would have, so the next launch is a later one. */
	public static void installed() {
		HermesTestSupport.init(RuntimeEnvironment.getApplication(), null);
	}

	/**
	 * One line of Unity's script: Class.method(literal, ...). A literal is a string, number,
	 * boolean, null, string array ["a", "b"], or UnityPlayerActivity for the running activity.
	 */
	static class Call {

		/**
		 * A marker compared by identity: only the parsed word UnityPlayerActivity maps to the
		 * running activity.
		 */
		private static final Object RUNNING_ACTIVITY = new Object();

		final String className;
		final String methodName;
		final List<Object> args = new ArrayList<Object>();
		private final String text;
		private int pos;

		Call(String line) {
			// Only one trailing semicolon is dropped.
			text = line.trim().replaceAll(";$", "");
			int dot = text.indexOf('.');
			int open = text.indexOf('(');
			// The class name is everything before the first dot, so it must be written
			// unqualified.
			if (dot < 0 || open < dot || !text.endsWith(")")) {
				throw new IllegalArgumentException("Not a call: " + line);
			}
			className = text.substring(0, dot).trim();
			methodName = text.substring(dot + 1, open).trim();
			pos = open + 1;
			skipSpaces();
			// A missing ')' or an unterminated string ends in StringIndexOutOfBoundsException from
			// charAt. A trailing comma is accepted: "f(1, )" has one argument.
			while (text.charAt(pos) != ')') {
				args.add(literal());
				skipSpaces();
				if (text.charAt(pos) == ',') {
					pos++;
					skipSpaces();
				}
			}
		}

		private Object literal() {
			char c = text.charAt(pos);
			if (c == '"') {
				StringBuilder s = new StringBuilder();
				pos++;
				while (text.charAt(pos) != '"') {
					char d = text.charAt(pos++);
					// \n and \t are translated; any other escaped character is kept as is, so \"
					// gives " and \\ gives \.
					if (d == '\\') {
						d = text.charAt(pos++);
						d = d == 'n' ? '\n' : d == 't' ? '\t' : d;
					}
					s.append(d);
				}
				pos++;
				return s.toString();
			}
			// Braces parse like brackets into a list. Lists only convert to String[].
			if (c == '[' || c == '{') {
				char close = c == '[' ? ']' : '}';
				List<Object> items = new ArrayList<Object>();
				pos++;
				skipSpaces();
				while (text.charAt(pos) != close) {
					items.add(literal());
					skipSpaces();
					if (text.charAt(pos) == ',') {
						pos++;
						skipSpaces();
					}
				}
				pos++;
				return items;
			}
			int start = pos;
			// A bare word ends at a comma, a closing bracket, a brace or a space.
			while (pos < text.length() && ",)]} ".indexOf(text.charAt(pos)) < 0) {
				pos++;
			}
			String word = text.substring(start, pos);
			if (word.equals("true") || word.equals("false")) {
				return Boolean.valueOf(word);
			}
			if (word.equals("null")) {
				return null;
			}
			if (word.equals("UnityPlayerActivity")) {
				return RUNNING_ACTIVITY;
			}
			// A dot makes a double, with an f or d suffix dropped: "2.5f" gives 2.5. Anything else
			// must parse as a long, with an l suffix dropped: "7L" gives 7. A word like "abc"
			// throws NumberFormatException.
			if (word.contains(".")) {
				return Double.valueOf(word.replaceAll("[fFdD]$", ""));
			}
			return Long.valueOf(word.replaceAll("[lL]$", ""));
		}

		private void skipSpaces() {
			while (Character.isWhitespace(text.charAt(pos))) {
				pos++;
			}
		}

		/** The arguments converted to the method's parameter types, or null when they don't fit. */
		Object[] argumentsFor(Method method, Activity activity) {
			Class<?>[] types = method.getParameterTypes();
			if (!method.getName().equals(methodName) || types.length != args.size()) {
				return null;
			}
			Object[] converted = new Object[types.length];
			for (int i = 0; i < types.length; i++) {
				Object arg = args.get(i);
				Class<?> type = types[i];
				// null fits any non-primitive parameter, and never a primitive one.
				if (arg == null && !type.isPrimitive()) {
					converted[i] = null;
				} else if (arg == RUNNING_ACTIVITY && type.isInstance(activity)) {
					converted[i] = activity;
				} else if (arg instanceof String && type == String.class) {
					converted[i] = arg;
				} else if (arg instanceof Boolean && (type == boolean.class || type == Boolean.class)) {
					converted[i] = arg;
				} else if (arg instanceof Long && (type == int.class || type == Integer.class)) {
					// intValue keeps the low 32 bits: 4294967297 becomes 1.
					converted[i] = ((Long) arg).intValue();
				} else if (arg instanceof Long && (type == long.class || type == Long.class)) {
					converted[i] = arg;
				} else if (arg instanceof Number && (type == double.class || type == Double.class)) {
					converted[i] = ((Number) arg).doubleValue();
				} else if (arg instanceof Number && (type == float.class || type == Float.class)) {
					converted[i] = ((Number) arg).floatValue();
				} else if (arg instanceof List && type == String[].class) {
					// Every item must be a String, or toArray throws ArrayStoreException.
					converted[i] = ((List<?>) arg).toArray(new String[0]);
				} else {
					return null;
				}
			}
			return converted;
		}
	}
}
