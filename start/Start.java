/*
 * The README's start: the stand-in servers of stubs/ on 127.0.0.1, then the app launched from its
 * icon under Robolectric. It follows the screens the app opens, prints the last one's name and
 * visible text, and writes a picture of it. With -Dlogin=user:password it also logs in on the
 * login screen and follows the app to the next screen.
 */
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.galdador.score.R;
import com.galdador.score.SplashActivity;
import com.galdador.score.profil.ActivityLogin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import stubs.server.StubServers;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		// The servers must be up before launch so the app's first requests reach them.
		StubServers.ensureStarted();
		// MAIN plus LAUNCHER makes this the same intent as a tap on the icon.
		Intent tap = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		Activity screen = follow(Robolectric.buildActivity(SplashActivity.class, tap).setup().get());
		String login = System.getProperty("login");
		// The value is split at its first colon, so the password may contain one but the name
		// cannot. A value with no colon makes substring throw.
		if (login != null && screen instanceof ActivityLogin) {
			((EditText) screen.findViewById(R.id.txt_name)).setText(login.substring(0, login.indexOf(':')));
			((EditText) screen.findViewById(R.id.txt_pass)).setText(login.substring(login.indexOf(':') + 1));
			screen.findViewById(R.id.btn_submit).performClick();
			screen = follow(screen);
		}
		System.out.println("Screen: " + screen.getClass().getSimpleName());
		print(screen.getWindow().getDecorView());
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("Dialog:");
			print(dialog.getWindow().getDecorView());
		}
		View root = screen.getWindow().getDecorView();
		// This uses the decor view's size from setup(). A zero width or height makes createBitmap
		// throw.
		Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(picture));
		// The default path is relative to the working directory, and its folder must already
		// exist.
		File png = new File(System.getProperty("screen", "target/screen.png")).getAbsoluteFile();
		FileOutputStream out = new FileOutputStream(png);
		picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Picture: " + png);
	}

	/** Lets the app run for a while, then opens each screen it started, as the system would. */
	Activity follow(Activity screen) throws Exception {
		while (true) {
			// Each round moves the main looper clock 6 s (60 x 100 ms) and waits 3 s of real time
			// (60 x 50 ms), so replies from background threads can post back.
			for (int i = 0; i < 60; i++) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				Thread.sleep(50);
			}
			Intent next = shadowOf(screen).getNextStartedActivity();
			// Following stops after a round that started no screen, or one whose intent names no
			// component.
			if (next == null || next.getComponent() == null) {
				return screen;
			}
			// asSubclass throws when the named class is not an Activity.
			Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
			screen = Robolectric.buildActivity(type, next).setup().get();
		}
	}

	void print(View view) {
		// EditText and Button are TextViews too, so their text is printed.
		if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
