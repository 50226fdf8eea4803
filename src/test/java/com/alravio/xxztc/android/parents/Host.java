package com.alravio.xxztc.android.parents;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;

import com.alravio.xxztc.android.parents.model.MainActivity;

import org.robolectric.Robolectric;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.StandIn;

/**
 * The tests' one shared helper: the backend stand-in, started once per class loader and made the
 * JVM's proxy at each call, a sign-in from the app's start, a bounded wait, and the image a view shows.
 */
public final class Host {
	private static StandIn standIn;

	public static synchronized StandIn standIn() {
		try {
			if (standIn == null) {
				standIn = new StandIn(new File("stubs/seed.json"));
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		standIn.useAsProxy();
		return standIn;
	}

	/**
	 * Signs in from the app's start: the launcher's login form with the phone and password, then
	 * the MainActivity that the login screen starts, created and resumed.
	 */
	public static MainActivity signIn(String phone, String password) throws Exception {
		Activity login = Start.launch();
		((EditText) login.findViewById(R.id.login_ID_et)).setText(phone);
		((EditText) login.findViewById(R.id.login_password_et)).setText(password);
		login.findViewById(R.id.login_btn).performClick();
		Intent[] main = new Intent[1];
		if (!waitFor(() -> {
			Intent next = shadowOf(login).getNextStartedActivity();
			if (next != null && next.getComponent().getClassName().equals(MainActivity.class.getName())) {
				main[0] = next;
			}
			return main[0] != null;
		})) {
			throw new AssertionError("the login screen opened no MainActivity");
		}
		return Robolectric.buildActivity(MainActivity.class, main[0]).setup().get();
	}

	/**
	 * Waits up to ten seconds for the condition; between checks the main looper's clock moves on as
	 * much as real time did, so delayed messages and timers run too.
	 */
	public static boolean waitFor(BooleanSupplier condition) {
		return waitFor(condition, 10000);
	}

	public static boolean waitFor(BooleanSupplier condition, long millis) {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			idle();
			if (condition.getAsBoolean()) {
				return true;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return false;
			}
		}
		return false;
	}

	/** The bitmap that the view shows once its image has loaded; null while a placeholder from the resources shows. */
	public static Bitmap loaded(ImageView view) {
		Drawable drawable = view.getDrawable();
		return drawable instanceof BitmapDrawable && shadowOf(drawable).getCreatedFromResId() <= 0
				? ((BitmapDrawable) drawable).getBitmap() : null;
	}

	private static void idle() {
		// Outside Robolectric there is no main looper to run.
		if (Looper.getMainLooper() != null) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
	}
}
