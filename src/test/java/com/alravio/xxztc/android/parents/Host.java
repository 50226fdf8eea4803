package com.alravio.xxztc.android.parents;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.StandIn;

/**
 * The tests' one shared helper: the backend stand-in, started once per class loader and made the
 * JVM's proxy at each call, and a bounded wait.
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

	private static void idle() {
		// Outside Robolectric there is no main looper to run.
		if (Looper.getMainLooper() != null) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
	}
}
