package com.fr.gather_1.shell;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.fr.gather_1.R;
import com.fr.gather_1.comm.widget.CustomDialog;
import com.fr.gather_1.comm.widget.DropEditText;
import com.fr.gather_1.main.activity.LoginActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Test-only helper: plays the parts of Android that Robolectric leaves to the test. It starts the
 * activities the app asks for (as the system would), runs the main looper while the app's
 * background tasks and timers work, and reads what a screen shows. Shared by the shell, lists and
 * gather tests and the launcher.
 */
public final class Screens {
	private Screens() {
	}

	/** Runs the main looper until the condition holds (background threads and timers are real). */
	public static void waitUntil(Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 60000;
		try {
			while (true) {
				shadowOf(Looper.getMainLooper()).idle();
				if (condition.call()) {
					return;
				}
				if (System.currentTimeMillis() > end) {
					throw new AssertionError("timed out waiting; dialog: " + latestDialogText() + "; toast: "
							+ org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
				}
				Thread.sleep(10);
			}
		} catch (AssertionError | RuntimeException e) {
			throw e;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Starts the launcher activity that the manifest names, as Android does from the home screen. */
	public static Activity launch() {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		return start(intent);
	}

	/** Waits for the app to start an activity, then starts it. */
	public static Activity next() {
		final Application app = RuntimeEnvironment.getApplication();
		waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
		return start(shadowOf(app).getNextStartedActivity());
	}

	/** Waits for the app to start an activity and returns the intent, without starting it. */
	public static Intent started() {
		final Application app = RuntimeEnvironment.getApplication();
		waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
		return shadowOf(app).getNextStartedActivity();
	}

	/** The text of a TextView. */
	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * The activity the intent names, started on top of the current one in Android's order: the current one pauses,
	 * the new one is created, started and resumed, then the current one stops. Finished activities are destroyed first.
	 */
	@SuppressWarnings("unchecked")
	public static Activity start(Intent intent) {
		settle();
		List<ActivityController<? extends Activity>> stack = stack();
		ActivityController<? extends Activity> front = stack.isEmpty() ? null : stack.get(stack.size() - 1);
		if (front != null) {
			front.pause();
		}
		try {
			Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
			stack.add(controller);
			if (front != null) {
				front.stop();
			}
			return controller.get();
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	/** Destroys the activities that have finished; the one then on top comes back to the front. */
	public static void settle() {
		List<ActivityController<? extends Activity>> stack = stack();
		boolean frontGone = false;
		for (int i = stack.size() - 1; i >= 0; i--) {
			ActivityController<? extends Activity> c = stack.get(i);
			if (c.get().isFinishing()) {
				if (i == stack.size() - 1) {
					c.pause().stop();
					frontGone = true;
				}
				c.destroy();
				stack.remove(i);
			}
		}
		if (frontGone && !stack.isEmpty()) {
			stack.get(stack.size() - 1).restart().resume();
		}
	}

	/** The user leaves the app (home button): the activity on top pauses and stops. */
	public static void toBackground() {
		settle();
		stack().get(stack().size() - 1).pause().stop();
	}

	/** The user comes back to the app: the activity on top restarts. */
	public static void toFront() {
		stack().get(stack().size() - 1).restart().resume();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The activities started through here in this test's application, the top one last. */
	private static List<ActivityController<? extends Activity>> stack() {
		if (stackOwner != RuntimeEnvironment.getApplication()) {
			stack.clear();
			stackOwner = RuntimeEnvironment.getApplication();
		}
		return stack;
	}

	private static final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
	private static Application stackOwner;

	/** Waits for one of the app's dialogs (not a progress spinner) to be shown and returns it. */
	public static Dialog dialog() {
		waitUntil(() -> ShadowDialog.getLatestDialog() instanceof CustomDialog && ShadowDialog.getLatestDialog().isShowing());
		return ShadowDialog.getLatestDialog();
	}

	/** The message of the confirm dialog showing last, or "". */
	public static String latestDialogText() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog == null || !dialog.isShowing() || dialog.findViewById(R.id.mainText) == null) {
			return "";
		}
		return ((TextView) dialog.findViewById(R.id.mainText)).getText().toString();
	}

	/** Waits for a confirm dialog to show, and gives its message. */
	public static String waitForMessage() {
		waitUntil(() -> latestDialogText().length() > 0);
		return latestDialogText();
	}

	/** Clicks the view with this id in the dialog. */
	public static void click(Dialog dialog, int id) {
		dialog.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Presses OK on the dialog on top. */
	public static void confirm() {
		click(ShadowDialog.getLatestDialog(), R.id.btnPositive);
	}

	/** The device is on Wi-Fi, so the app asks nothing before it uses the network. */
	public static void onWifi() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
	}

	/** Logs the user in on the login screen (password 123456, as the stand-in's seed has it); returns what follows it. */
	public static Activity logIn(String loginId) {
		return logInOn(start(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)), loginId);
	}

	/** Logs the user in on this login screen; returns what follows it. */
	public static Activity logInOn(Activity login, String loginId) {
		((DropEditText) login.findViewById(R.id.login_name_edt)).setText(loginId);
		((EditText) login.findViewById(R.id.login_pwd_edt)).setText("123456");
		login.findViewById(R.id.login_btn).performClick();
		return next();
	}

	/** Draws a pattern on a 3x3 lock view with one finger: cells numbered 0-8, row by row. */
	public static void draw(View lockView, int... cells) {
		float w = (lockView.getWidth() - lockView.getPaddingLeft() - lockView.getPaddingRight()) / 3f;
		float h = (lockView.getHeight() - lockView.getPaddingTop() - lockView.getPaddingBottom()) / 3f;
		long t = android.os.SystemClock.uptimeMillis();
		for (int i = 0; i < cells.length; i++) {
			float x = lockView.getPaddingLeft() + (cells[i] % 3 + 0.5f) * w;
			float y = lockView.getPaddingTop() + (cells[i] / 3 + 0.5f) * h;
			int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
			lockView.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, action, x, y, 0));
			if (i == cells.length - 1) {
				lockView.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10 + 5, MotionEvent.ACTION_UP, x, y, 0));
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The enter button on the welcome page that shows it. */
	public static View visibleEnterButton(ViewGroup pager) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			View button = pager.getChildAt(i).findViewById(R.id.btnEnter);
			if (button != null && button.getVisibility() == View.VISIBLE) {
				return button;
			}
		}
		throw new AssertionError("no enter button shown");
	}

	/** Every visible text of a view tree, one per line (edit fields with their hint). */
	public static String texts(View view) {
		StringBuilder sb = new StringBuilder();
		collect(view, sb);
		return sb.toString();
	}

	private static void collect(View view, StringBuilder sb) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView tv = (TextView) view;
			String text = tv.getText().toString();
			if (view instanceof EditText) {
				String hint = tv.getHint() == null ? "" : tv.getHint().toString();
				text = "[" + text + (hint.length() > 0 ? " (" + hint + ")" : "") + "]";
			}
			if (text.trim().length() > 0) {
				sb.append(text).append('\n');
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), sb);
			}
		}
	}

	/** Draws the window into target/screenshots/name.png (needs @GraphicsMode(NATIVE)). */
	public static File screenshot(Activity activity, String name) throws Exception {
		View root = activity.getWindow().getDecorView();
		Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bmp));
		File dir = new File("target/screenshots");
		dir.mkdirs();
		File file = new File(dir, name + ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}
}
