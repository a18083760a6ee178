/*
 * Each screen is drawn into an ARGB bitmap the size of its decor view and written out as a PNG.
 * Native graphics mode makes that drawing produce real pixels. The game is built from the intent
 * the splash screen starts, so it opens as the splash asks. The test checks nothing and only
 * prints and saves.
 */
package com.raltavio.ss.mi;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

/**
 * The app's start on Robolectric: `mvn -B test -Dtest=Launch` launches SplashScreen as a person
 * would, agrees to the privacy dialog, opens the game screen, and prints and saves each screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

	private static void save(View view, String name) throws IOException {
		// createBitmap throws when the width or height is 0, so the view must already be laid out.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		// The path is relative to the working directory, and the target folder must already exist.
		try (FileOutputStream out = new FileOutputStream("target/" + name + ".png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("  saved target/" + name + ".png");
	}

	@Test
	public void launch() throws Exception {
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		System.out.println("SplashScreen: splash layout " + shadowOf(splash).getContentView());
		save(splash.getWindow().getDecorView(), "splash");

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		System.out.println("Dialog: " + ((TextView) shadowOf(dialog).getCustomTitleView()).getText());
		System.out.println("  " + ((TextView) shadowOf(dialog).getView()).getText());
		System.out.println("  [" + dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText() + "] ["
				+ dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText() + "]");
		save(dialog.getWindow().getDecorView(), "dialog");

		System.out.println("Pressing " + dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Two seconds passes the delay before the splash screen starts the game.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

		ss game = Robolectric.buildActivity(ss.class, shadowOf(splash).getNextStartedActivity()).setup().get();
		System.out.println("ss: game frame layout " + game.GetFrameLayout() + " with "
				+ game.GetFrameLayout().getChildCount() + " views; version " + UserInterface.GetVersion());
		save(game.getWindow().getDecorView(), "game");
	}
}
