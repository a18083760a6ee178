/*
 * Tests the SplashScreen activity: its privacy dialog, the agreement it stores and the game it
 * starts. Agreeing stores true under userAgreementResult, tells the SDK stub which activity
 * agreed, and starts ss and finishes the splash two seconds later. Once the agreement is stored,
 * later launches skip the dialog. Refusing kills the process and stores nothing, so the dialog
 * comes back next time. A splash that is not the task root finishes in onCreate.
 */
package com.raltavio.ss.mi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.Process;
import android.widget.TextView;

import com.xiaomi.gamecenter.sdk.MiCommplatform;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {

	private static SharedPreferences prefs() {
		// The preferences file and the key inside it share the name userAgreementResult.
		return RuntimeEnvironment.getApplication().getSharedPreferences("userAgreementResult", Context.MODE_PRIVATE);
	}

	private static void click(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		// Idling runs what the click posted before the test checks anything.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void assertStartsGameAfterTwoSeconds(SplashScreen splash) {
		assertSame(splash, MiCommplatform.getInstance().getAgreedActivity());
		// No activity has started yet; the game only starts after the two-second delay below.
		assertNull(shadowOf(splash).peekNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(ss.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void launchShowsSplashAndPrivacyDialogThatBackCannotDismiss() {
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		assertEquals(0xFF1E3A5F, ((ColorDrawable) shadowOf(splash).getContentView().getBackground()).getColor());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("隐私协议", ((TextView) shadowOf(dialog).getCustomTitleView()).getText().toString());
		assertEquals(splash.getString(R.string.privacy_content), ((TextView) shadowOf(dialog).getView()).getText().toString());
		assertEquals("同意", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		assertEquals("拒绝", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		assertFalse(shadowOf(dialog).isCancelable());
		// The dialog cannot be cancelled, so back leaves it showing.
		dialog.onBackPressed();
		assertTrue(dialog.isShowing());

		ActivityController<SplashScreen> second = Robolectric.buildActivity(SplashScreen.class);
		// A splash that is not the task root finishes during create, before any dialog is shown.
		shadowOf(second.get()).setIsTaskRoot(false);
		assertTrue(second.create().get().isFinishing());
	}

	@Test
	public void agreeStoresResultAndStartsGameNowAndOnNextLaunch() {
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		click(DialogInterface.BUTTON_POSITIVE);
		assertTrue(prefs().getBoolean("userAgreementResult", false));
		assertStartsGameAfterTwoSeconds(splash);

		SplashScreen next = Robolectric.buildActivity(SplashScreen.class).setup().get();
		// The count is still 1, the first dialog, because the stored agreement lets the second
		// launch skip it.
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		assertStartsGameAfterTwoSeconds(next);
	}

	@Test
	public void refuseEndsProcessAndStoresNothing() {
		Robolectric.buildActivity(SplashScreen.class).setup();
		click(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
		// A refusal leaves the key absent rather than false.
		assertFalse(prefs().contains("userAgreementResult"));

		Robolectric.buildActivity(SplashScreen.class).setup();
		// With nothing stored, the next launch shows a second dialog.
		assertEquals(2, ShadowDialog.getShownDialogs().size());
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}
}
