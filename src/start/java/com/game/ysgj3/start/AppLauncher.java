package com.game.ysgj3.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralsator.legend.platform.PlatformActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The app's start, with Robolectric as the host: the application, then the launcher activity;
 * the main looper runs past the logo, and the screen and the app's log are printed. Not part of
 * the test suite: run it with `mvn -q test -Dtest=AppLauncher`.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

	@Test
	public void start() {
		// Sends the app's log lines to standard output.
		ShadowLog.stream = System.out;
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		// setup() takes the activity through create, start and resume and makes it visible, so the
		// logo screen is up here.
		Activity activity = Robolectric.buildActivity(PlatformActivity.class, launch).setup().get();
		System.out.println("== screen with the logo ==");
		printView(activity.getWindow().getDecorView(), "");
		// The main looper runs only when told to. Three seconds of idle time passes the 1500 ms
		// logo delay, so the queued state change runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		System.out.println("== screen after the logo ==");
		printView(activity.getWindow().getDecorView(), "");
	}

	/** Prints a view and its children: class, id name, visibility, text and an image view's pictures. */
	static void printView(View view, String indent) {
		StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
		if (view.getId() != View.NO_ID) {
			try {
				// Prints the id's entry name. An id with no entry name falls back to hex below.
				line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
			} catch (Resources.NotFoundException e) {
				line.append(" #").append(Integer.toHexString(view.getId()));
			}
		}
		// Any value other than VISIBLE or GONE is reported as invisible.
		line.append(view.getVisibility() == View.VISIBLE ? " visible" : view.getVisibility() == View.GONE ? " gone" : " invisible");
		if (view instanceof TextView) {
			line.append(" \"").append(((TextView) view).getText()).append('"');
		}
		if (view instanceof ImageView) {
			line.append(" image ").append(picture(view, ((ImageView) view).getDrawable()));
			// The background is printed only when there is one.
			line.append(view.getBackground() == null ? "" : " background " + picture(view, view.getBackground()));
		}
		System.out.println(line);
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				// Each level is indented two more spaces.
				printView(group.getChildAt(i), indent + "  ");
			}
		}
	}

	/** The resource a drawable was made from, by name, or "none". */
	private static String picture(View view, Drawable drawable) {
		if (drawable == null) {
			return "none";
		}
		// This is 0 when the drawable was not made from a resource; the class name is printed
		// instead.
		int id = shadowOf(drawable).getCreatedFromResId();
		return id == 0 ? drawable.getClass().getSimpleName() : view.getResources().getResourceEntryName(id);
	}
}
