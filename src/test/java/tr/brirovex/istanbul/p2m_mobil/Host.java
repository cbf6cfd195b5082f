package tr.brirovex.istanbul.p2m_mobil;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.FeatureFlags;
import com.android.sdksandbox.flags.Flags;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part under Robolectric: starts the activities the app starts, returns to the one below when one
 * finishes and hands back its result; keeps the intents meant for other apps, answering those the test set.
 */
public class Host {

	private static class Entry {
		ActivityController<? extends Activity> controller;
		Entry parent;
		int requestCode = -1;
		Intent intent;
	}

	private final List<Entry> stack = new ArrayList<>();
	public final List<Intent> external = new ArrayList<>();
	public final Map<String, Intent> answers = new HashMap<>();
	private Activity last;

	public static Host launch(Class<? extends Activity> cls) {
		return launch(new Intent(RuntimeEnvironment.getApplication(), cls));
	}

	public static Host launch(Intent intent) {
		groups();
		Host host = new Host();
		host.push(intent, null, -1);
		host.settle();
		return host;
	}

	public Activity top() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
	}

	@SuppressWarnings("unchecked")
	public <T extends Activity> T find(Class<T> cls) {
		for (int i = stack.size() - 1; i >= 0; i--)
			if (cls.isInstance(stack.get(i).controller.get())) return (T) stack.get(i).controller.get();
		return null;
	}

	/**
	 * What the host does for an ActivityGroup: SDK 35's ActivityThread asks the (absent) system context about SDK
	 * sandboxes when a LocalActivityManager starts a screen (flag off), and Robolectric's getParent() ignores the
	 * parent the group attached (handed to the shadow before onCreate).
	 */
	private static void groups() {
		RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			public void onActivityPreCreated(Activity a, Bundle b) {
				Activity parent = ReflectionHelpers.getField(a, "mParent");
				if (parent != null) shadowOf(a).setParent(parent);
			}
			public void onActivityCreated(Activity a, Bundle b) {}
			public void onActivityStarted(Activity a) {}
			public void onActivityResumed(Activity a) {}
			public void onActivityPaused(Activity a) {}
			public void onActivityStopped(Activity a) {}
			public void onActivitySaveInstanceState(Activity a, Bundle b) {}
			public void onActivityDestroyed(Activity a) {}
		});
		FeatureFlags flags = new FakeFeatureFlagsImpl(ReflectionHelpers.getStaticField(Flags.class, "FEATURE_FLAGS"));
		((FakeFeatureFlagsImpl) flags).setFlag(Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
		ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", flags);
	}

	private void push(Intent intent, Entry parent, int requestCode) {
		Class<? extends Activity> cls;
		try {
			cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
		Entry below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
		if (below != null && !below.controller.get().isFinishing()) below.controller.pause();
		Entry e = new Entry();
		e.parent = parent;
		e.requestCode = requestCode;
		e.intent = intent;
		e.controller = Robolectric.buildActivity(cls, intent);
		last = e.controller.get();
		stack.add(e);
		e.controller.setup();
		if (below != null && !below.controller.get().isFinishing()) below.controller.stop();
	}

	/** One turn of the host: runs what is due on the main thread, starts what was started, closes what finished. */
	public boolean step() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		// Robolectric logs every start (startActivity too, with requestCode -1) in one list for the whole app,
		// newest last, and again in the application's list: take them once, in order, as started by the top screen.
		List<ShadowActivity.IntentForResult> started = new ArrayList<>();
		ShadowActivity.IntentForResult next;
		while ((next = shadowOf(last).getNextStartedActivityForResult()) != null) started.add(0, next);
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		boolean changed = !started.isEmpty();
		Entry from = stack.isEmpty() ? null : stack.get(stack.size() - 1);
		for (ShadowActivity.IntentForResult s : started) start(s.intent, from, s.requestCode);
		// a screen in a group finishes its group, as on a phone (Robolectric's finish() only marks the screen)
		for (Entry e : stack)
			if (e.controller.get() instanceof ActivityGroup)
				for (Object r : (List<?>) ReflectionHelpers.getField(((ActivityGroup) e.controller.get()).getLocalActivityManager(), "mActivityArray")) {
					Activity child = ReflectionHelpers.getField(r, "activity");
					if (child != null && child.isFinishing() && !e.controller.get().isFinishing()) e.controller.get().finishFromChild(child);
				}
		for (int i = stack.size() - 1; i >= 0; i--) {
			Entry e = stack.get(i);
			if (!e.controller.get().isFinishing()) continue;
			changed = true;
			boolean wasTop = i == stack.size() - 1;
			stack.remove(i);
			e.controller.pause();
			if (e.parent != null && e.requestCode >= 0 && stack.contains(e.parent)) {
				ShadowActivity s = shadowOf(e.controller.get());
				result(e.parent.controller.get(), e.requestCode, s.getResultCode(), s.getResultIntent());
			}
			if (wasTop && !stack.isEmpty()) {
				Entry t = stack.get(stack.size() - 1);
				if (!t.controller.get().isFinishing()) t.controller.restart().resume();
			}
			e.controller.stop().destroy();
		}
		return changed;
	}

	private void start(Intent intent, Entry from, int requestCode) {
		if (intent.getComponent() != null && intent.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
			push(intent, from, requestCode);
			return;
		}
		external.add(intent);
		Intent answer = answers.get(intent.getAction());
		if (answer != null && from != null && requestCode >= 0)
			result(from.controller.get(), requestCode, Activity.RESULT_OK, answer);
	}

	private static void result(Activity to, int requestCode, int resultCode, Intent data) {
		ReflectionHelpers.callInstanceMethod(Activity.class, to, "onActivityResult",
				ReflectionHelpers.ClassParameter.from(int.class, requestCode),
				ReflectionHelpers.ClassParameter.from(int.class, resultCode),
				ReflectionHelpers.ClassParameter.from(Intent.class, data));
	}

	/** The user leaves the app and comes back: the screen on top pauses, stops and resumes. */
	public void away() {
		stack.get(stack.size() - 1).controller.pause().stop().restart().resume();
		settle();
	}

	/** Runs the host until the condition holds; fails after the timeout. */
	public void until(BooleanSupplier condition, long timeoutMillis) {
		long end = System.currentTimeMillis() + timeoutMillis;
		while (true) {
			step();
			if (condition.getAsBoolean()) return;
			if (System.currentTimeMillis() > end) throw new AssertionError("not reached; screen: " + texts());
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	public void until(BooleanSupplier condition) {
		until(condition, 15000);
	}

	/** Runs the host until nothing changes on the screen for a while (or 20 s pass). */
	public void settle() {
		long end = System.currentTimeMillis() + 20000, quietSince = System.currentTimeMillis();
		String last = "";
		while (System.currentTimeMillis() < end && System.currentTimeMillis() - quietSince < 1000) {
			String now = step() ? null : texts();
			if (now == null || !now.equals(last)) quietSince = System.currentTimeMillis();
			last = now == null ? "" : now;
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** The visible texts of the foreground screen and the dialogs shown over it. */
	public String texts() {
		StringBuilder sb = new StringBuilder();
		if (top() != null) collect(top().getWindow().getDecorView(), sb);
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d.isShowing()) collect(d.getWindow().getDecorView(), sb);
		return sb.toString();
	}

	public boolean shows(String text) {
		return texts().contains(text);
	}

	/** A finger put down and lifted on the middle of the visible view showing exactly this text. */
	public void touch(String text) {
		View root = top().getWindow().getDecorView(), v = find(root, text);
		if (v == null) throw new AssertionError(text + " not on " + texts());
		int[] p = new int[2];
		v.getLocationInWindow(p);
		float x = p[0] + v.getWidth() / 2f, y = p[1] + v.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		root.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		step();
	}

	/** The visible view showing exactly this text. */
	static View find(View v, String text) {
		if (v.getVisibility() != View.VISIBLE) return null;
		if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View f = find(((ViewGroup) v).getChildAt(i), text);
			if (f != null) return f;
		}
		return null;
	}

	private static void collect(View v, StringBuilder sb) {
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) sb.append(((TextView) v).getText()).append('\n');
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), sb);
	}

	/** Writes the foreground screen, with the dialogs shown over it, as a PNG. */
	public void screenshot(File file) throws Exception {
		View v = top().getWindow().getDecorView();
		Bitmap b = Bitmap.createBitmap(Math.max(v.getWidth(), 1), Math.max(v.getHeight(), 1), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(b);
		v.draw(canvas);
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d.isShowing()) d.getWindow().getDecorView().draw(canvas);
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
