package com.game.ysgj3.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.belnedor.sdk.center.GMcenter;
import com.belnedor.sdk.center.ResourceUtil;
import com.belnedor.sdk.util.FloatViewService;
import com.belnedor.sdk.util.PreferenceStore;
import com.belnedor.sdk.widget.WelcomeToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import standin.server.GameSdkServer;
import standin.server.StandInServer;

/**
 * The host side of the SDK example, for SdkLauncher and the SDK's tests: the stand-in server, the
 * example activity (with the permissions it asks for granted, as a person taps "allow"), the
 * screens the SDK starts, and a person's taps and typing in the SDK's dialogs.
 */
public class SdkHost {
	public final StandInServer standIn;
	public final GameSdkServer server;

	/** Forgets the SDK's singletons from an earlier run, then starts the servers. */
	public SdkHost() throws Exception {
		// The SDK keeps GMcenter, the welcome toast and the preference stores in statics, which
		// outlive one Robolectric test in the same JVM. They are cleared before anything starts,
		// so each host begins like a fresh start of the game.
		forgetCenter();
		set(WelcomeToast.class, "instance", null);
		((Map<?, ?>) get(PreferenceStore.class, "instances")).clear();
		standIn = StandInServer.start();
		server = new GameSdkServer(standIn);
		// the sign-in services' https hosts (not rebuilt) go to the stand-in too, which knows them not
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", String.valueOf(standIn.port()));
	}

	public void stop() {
		standIn.stop();
		System.clearProperty("https.proxyHost");
		System.clearProperty("https.proxyPort");
	}

	/** Forgets the SDK's GMcenter, as a new start of the game would. */
	public static void forgetCenter() throws Exception {
		set(GMcenter.class, "mCenter", null);
	}

	/**
	 * Reads a static field, private or not. getDeclaredField finds only fields declared on that
	 * exact class, not inherited ones.
	 */
	static Object get(Class<?> type, String name) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(null);
	}

	static void set(Class<?> type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	/**
	 * The example, created and shown; the float-ball service GMcenter binds is made as Android
	 * would, and the permissions GMcenter asks for (if not yet granted) are granted.
	 */
	public SdkExample example() {
		// The bind target is registered before the activity is built, so the bind GMcenter makes
		// during setup finds the service.
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(RuntimeEnvironment.getApplication(), FloatViewService.class),
				Robolectric.setupService(FloatViewService.class).onBind(null));
		SdkExample example = Robolectric.buildActivity(SdkExample.class).setup().get();
		ShadowActivity.PermissionsRequest asked = shadowOf(example).getLastRequestedPermission();
		if (asked != null) {
			shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
			// A new int array is all zeros, which is PERMISSION_GRANTED for every entry, matching
			// the grant above.
			example.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
		}
		return example;
	}

	/** GMcenter's checkLogin and pay ignore a tap within 500 ms, by the wall clock, of the last checkLogin or logged-in pay. */
	public static void waitAfterCheckLogin() {
		try {
			// 600 ms clears the 500 ms guard with 100 ms to spare. The guard reads the wall clock,
			// so idling the looper would not pass it.
			Thread.sleep(600);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	/** Lets the main looper (and its clock) run until the condition holds, 20 seconds at most. */
	public static void await(String what, BooleanSupplier condition) {
		// 400 rounds of 50 ms give 20 s of looper time. The real sleep also lets work on other
		// threads progress in real time.
		for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		// Checked once more, so a condition that turns true in the last round is not reported as a
		// failure.
		if (!condition.getAsBoolean()) {
			throw new AssertionError("waited in vain for " + what);
		}
	}

	/** The activity that the given one started last (created, started and resumed), or null. */
	public static Activity next(Activity from) {
		// Idle first, so activity starts still posted to the looper are recorded.
		shadowOf(Looper.getMainLooper()).idle();
		// getNextStartedActivity consumes the intent, so a second call returns the start after it,
		// or null.
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null) {
			return null;
		}
		try {
			return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
					.setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** The dialog fragment the activity shows, or null. */
	@SuppressWarnings("deprecation")
	public static DialogFragment dialog(Activity activity) {
		shadowOf(Looper.getMainLooper()).idle();
		DialogFragment shown = null;
		// The last showing dialog fragment in the manager's list wins, so a dialog shown over
		// another is the one returned.
		for (Fragment fragment : activity.getFragmentManager().getFragments()) {
			if (fragment instanceof DialogFragment && ((DialogFragment) fragment).getDialog() != null
					&& ((DialogFragment) fragment).getDialog().isShowing()) {
				shown = (DialogFragment) fragment;
			}
		}
		return shown;
	}

	/** A view of the dialog's window, by its id name. */
	public static View view(DialogFragment dialog, String id) {
		return dialog.getDialog().getWindow().getDecorView().findViewById(ResourceUtil.getId(dialog.getActivity(), id));
	}

	public static void type(DialogFragment dialog, String id, String text) {
		((TextView) view(dialog, id)).setText(text);
	}

	public static void tap(DialogFragment dialog, String id) {
		view(dialog, id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The text of the last toast shown (its own text view's, for a toast with a view), or null. */
	public static String toast() {
		Toast toast = ShadowToast.getLatestToast();
		// A toast with its own view has no text of its own, so the text is read from that view's
		// TextView.
		if (toast != null && toast.getView() instanceof TextView) {
			return ((TextView) toast.getView()).getText().toString();
		}
		return ShadowToast.getTextOfLatestToast();
	}

	/** The system web view inside the X5 one of a cashier dialog (PayWebDialog, PayWebDialog2). */
	public static android.webkit.WebView cashier(DialogFragment dialog) {
		return (android.webkit.WebView) ((android.view.ViewGroup) view(dialog, "web_view")).getChildAt(0);
	}

	/**
	 * The links of the page the web view loaded last, fetched once (the proxy leads to the
	 * stand-in) as the view would load it, and kept as the view's tag.
	 */
	@SuppressWarnings("unchecked")
	public static java.util.List<String> links(android.webkit.WebView web) throws java.io.IOException {
		String url = shadowOf(web).getLastLoadedUrl();
		Object[] page = (Object[]) web.getTag();
		// The page is cached in the tag by its url. It is fetched again only after the view has
		// loaded a different url.
		if (page == null || !page[0].equals(url)) {
			java.util.regex.Matcher href = java.util.regex.Pattern.compile("href=\"([^\"]*)\"").matcher(new String(
					new java.net.URL(url).openConnection().getInputStream().readAllBytes(), java.nio.charset.StandardCharsets.UTF_8));
			java.util.List<String> links = new java.util.ArrayList<String>();
			while (href.find()) {
				// HTML writes & as &amp; inside attributes. This is undone so the link is the
				// address the view would request.
				links.add(href.group(1).replace("&amp;", "&"));
			}
			web.setTag(page = new Object[]{url, links});
		}
		return (java.util.List<String>) page[1];
	}

	/**
	 * A person taps the page's link whose address holds part, as the page would follow it: the web
	 * view's client may take it; if not, the view loads it. The address tapped.
	 */
	public static String tapLink(android.webkit.WebView web, String part) throws java.io.IOException {
		// Only the first link whose address holds part is tapped.
		for (String link : links(web)) {
			if (link.contains(part)) {
				// Like a real tap: a client that returns true has handled the address itself;
				// otherwise the view loads it.
				if (!shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link)) {
					web.loadUrl(link);
				}
				shadowOf(Looper.getMainLooper()).idle();
				return link;
			}
		}
		throw new AssertionError("no link " + part + " on " + shadowOf(web).getLastLoadedUrl());
	}
}
