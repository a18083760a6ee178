/*
 * Runs the game activity under Robolectric and drives the static UserInterface and PlatformLogic
 * entry points against it. Each test first clears the recorded engine calls, then builds a fresh
 * ss, which becomes ss.m_Instance. Calls that change the screen are followed by idle() before
 * anything is checked. Engine callbacks are checked through the call list that ShadowPlatformLogic
 * records. Sign-in and payment results come from the MiCommplatform stub, whose preset login
 * result each test sets itself.
 */
package com.raltavio.ss.mi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.raltavio.ss.engine.ShadowPlatformLogic;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class GameTest {
	private ss game;

	@Before
	public void setUp() {
		// The list is static, so without this the equality checks on calls below would also see
		// entries from earlier tests.
		ShadowPlatformLogic.calls.clear();
		// setup() runs the activity through create, start and resume, so onCreate has already set
		// m_Instance and the FrameLayout.
		game = Robolectric.buildActivity(ss.class).setup().get();
	}

	private static void idle() {
		// Runs the tasks queued on the main looper, so work that a call posted there is done
		// before the asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private boolean press(int keyCode) {
		// The return value shows whether onKeyDown consumed the key.
		return game.onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
	}

	private static void write(File file, int bytes) throws IOException {
		try (FileOutputStream out = new FileOutputStream(file)) {
			// The file holds zeros; only its length matters to getPathSize.
			out.write(new byte[bytes]);
		}
	}

	@Test
	public void opensWithItsFrameLayout() {
		assertSame(game, ss.m_Instance);
		assertSame(game.GetFrameLayout(), shadowOf(game).getContentView());
		assertEquals(0, game.GetFrameLayout().getChildCount());
	}

	@Test
	public void volumeKeysStepMusicWithinRangeAndAreConsumed() {
		AudioManager audio = (AudioManager) game.getSystemService(Context.AUDIO_SERVICE);
		int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// Flag 0 changes the volume without showing any volume UI.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 1, 0);
		assertTrue(press(KeyEvent.KEYCODE_VOLUME_UP));
		// One press moves the music volume by one step, from 1 to 2 and back to 1.
		assertEquals(2, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertTrue(press(KeyEvent.KEYCODE_VOLUME_DOWN));
		assertEquals(1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, max, 0);
		assertTrue(press(KeyEvent.KEYCODE_VOLUME_UP));
		// At the maximum, volume up still returns true but the volume stays at max; at 0, volume
		// down likewise stays at 0.
		assertEquals(max, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
		assertTrue(press(KeyEvent.KEYCODE_VOLUME_DOWN));
		assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertFalse(press(KeyEvent.KEYCODE_A));
	}

	@Test
	public void webViewIsCreatedHiddenShownAndRemoved() {
		// Mode 2 loads the string as a URL. The floats are cut toward zero, so 320.9, 240.5, 10.7
		// and 20.2 become width 320, height 240, left margin 10 and top margin 20.
		UserInterface.CreateWebView("https://example.com/a", 2, 320.9f, 240.5f, 10.7f, 20.2f);
		idle();
		// The frame layout starts empty, so the new web view sits at index ss.WebView, which is 0.
		WebView wv = (WebView) game.GetFrameLayout().getChildAt(ss.WebView);
		assertEquals("https://example.com/a", shadowOf(wv).getLastLoadedUrl());
		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) wv.getLayoutParams();
		assertArrayEquals(new int[] { 320, 240, 10, 20 }, new int[] { params.width, params.height, params.leftMargin, params.topMargin });

		UserInterface.HiddenWebView();
		idle();
		assertEquals(View.INVISIBLE, wv.getVisibility());
		WebViewClient client = shadowOf(wv).getWebViewClient();
		// The client loads the link itself in the same view and returns true.
		assertTrue(client.shouldOverrideUrlLoading(wv, "https://example.com/b"));
		assertEquals("https://example.com/b", shadowOf(wv).getLastLoadedUrl());
		// A finished page makes the view visible again, even though HiddenWebView hid it just
		// before.
		client.onPageFinished(wv, "https://example.com/b");
		assertEquals(View.VISIBLE, wv.getVisibility());
		UserInterface.HiddenWebView();
		UserInterface.ShowWebView();
		// Hide and show were both queued, and they run in order, so the view ends up visible.
		idle();
		assertEquals(View.VISIBLE, wv.getVisibility());

		UserInterface.RemoveWebView();
		idle();
		// Removal empties the layout, so the next web view is again child 0.
		assertEquals(0, game.GetFrameLayout().getChildCount());
		// Mode 1 loads the string as HTML data rather than as a URL.
		UserInterface.CreateWebView("<p>hi</p>", 1, 100, 100, 0, 0);
		idle();
		wv = (WebView) game.GetFrameLayout().getChildAt(ss.WebView);
		assertEquals("<p>hi</p>", shadowOf(wv).getLastLoadDataWithBaseURL().data);
	}

	@Test
	public void showAlertDialogExitsGame() {
		UserInterface.ShowAlertDialog();
		idle();
		assertTrue(game.isFinishing());
		// ShadowProcess only records the kill, so the test JVM keeps running.
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void jumpUrlOpensAddress() {
		UserInterface.JumpURL("https://example.com/news");
		// No idle is needed here: the activity has already been started when JumpURL returns.
		Intent intent = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(Uri.parse("https://example.com/news"), intent.getData());
	}

	@Test
	public void getVersionIsManifestVersionName() throws Exception {
		assertEquals("1.0", UserInterface.GetVersion());
	}

	@Test
	public void storageFiguresAndPathSizes() throws IOException {
		// Each entry registers total, free and available blocks for the path; the free counts 20,
		// 50 and 70 appear in no result, so every figure comes from the total or available blocks.
		ShadowStatFs.registerStats(Environment.getRootDirectory(), 100, 20, 10);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 200, 50, 40);
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 300, 70, 60);
		long block = ShadowStatFs.BLOCK_SIZE;
		// Free memory is the root directory's available blocks: 10 blocks times the block size.
		assertEquals(10 * block, UserInterface.GetFreeMemory());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		assertTrue(UserInterface.isSDCardAvailable());
		assertEquals(200 * block, UserInterface.getSDCardTotalCapacity());
		assertEquals(40 * block, UserInterface.getSDCardAvailableCapacity());
		assertEquals(300 * block, UserInterface.getInternalStorageTotalCapacity());
		assertEquals(60 * block, UserInterface.getInternalStorageAvailableCapacity());

		// The SD card path is the app's own files directory.
		assertEquals(game.getFilesDir().getAbsolutePath(), UserInterface.GetSDCardPath());
		File folder = new File(UserInterface.GetSDCardPath(), "tree");
		new File(folder, "sub").mkdirs();
		write(new File(folder, "a"), 3);
		write(new File(folder, "sub/b"), 5);
		assertEquals(3, UserInterface.getPathSize(folder + "/a"));
		// A directory's size adds up its files recursively: 3 plus 5 makes 8.
		assertEquals(8, UserInterface.getPathSize(folder.getPath()));
		// A path that does not exist counts as 0 bytes.
		assertEquals(0, UserInterface.getPathSize(folder + "/missing"));
	}

	@Test
	public void locationReceivedAfterPermissionShows() {
		// The permission is granted before a second activity is built, so that activity's onCreate
		// registers for updates; that activity also becomes m_Instance.
		shadowOf(game.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		ss granted = Robolectric.buildActivity(ss.class).setup().get();
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(31.25);
		fix.setLongitude(121.5);
		// The fix goes to the registered listener and lands in ss's static fields, which
		// UserInterface reads back.
		shadowOf((LocationManager) granted.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		idle();
		assertEquals(31.25, UserInterface.GetLatitude(), 0);
		assertEquals(121.5, UserInterface.GetLongitude(), 0);
	}

	@Test
	public void showOpenLactionDialogOpensSettingsOrCloses() {
		UserInterface.ShowOpenLaction();
		idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("探索上古宝藏需要搜寻和使用您的当前位置，请先开启GPS定位或者WIFI定位功能", shadowOf(dialog).getTitle().toString());
		assertEquals("确定", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		// The negative button opens the location source settings and closes the dialog.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(game).getNextStartedActivity().getAction());
		assertFalse(dialog.isShowing());

		UserInterface.ShowOpenLaction();
		idle();
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("取消", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		// The positive button only closes the dialog; no activity is started.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertFalse(dialog.isShowing());
		assertNull(shadowOf(game).getNextStartedActivity());
	}

	@Test
	public void voiceChatRecordsAndPlays() {
		// The trailing slash matters, because the file name temp.3gp is appended straight to this
		// location.
		String folder = game.getFilesDir() + "/";
		UserInterface.setAudioChatStorageLocation(folder);
		UserInterface.startRec();
		// The recorder is a private static field, so the test reads it by reflection.
		MediaRecorder recorder = ReflectionHelpers.getStaticField(UserInterface.class, "m_Recorder");
		ShadowMediaRecorder shadowRecorder = Shadow.extract(recorder);
		assertEquals(folder + "temp.3gp", shadowRecorder.getOutputPath());
		assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowRecorder.getState());
		assertEquals(0, UserInterface.getWavLevel());
		UserInterface.stopRec();
		// stopRec releases the recorder as well as stopping it.
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowRecorder.getState());

		// ShadowMediaPlayer needs media info for the data source before it can play; this gives
		// 1000 ms of duration and no preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(folder + "temp.3gp"), new ShadowMediaPlayer.MediaInfo(1000, 0));
		UserInterface.play(folder + "temp.3gp");
		assertTrue(UserInterface.isPlaying());
		UserInterface.stopPlaying();
		assertFalse(UserInterface.isPlaying());
	}

	/** A device's recorder: the framework's own prepare opens the output file, and stop fails before any audio is captured. */
	@Implements(MediaRecorder.class)
	public static class ShadowDeviceRecorder {
		@Implementation
		protected void stop() {
			// Every stop throws, so the test can check that stopRec survives the failure and still
			// drops the recorder.
			throw new RuntimeException("stop failed");
		}
	}

	@Test
	@Config(shadows = ShadowDeviceRecorder.class)
	public void voiceChatLetsGoOfRecorderThatFailsToPrepareOrStop() {
		// The folder does not exist, so the framework's prepare fails, and startRec leaves no
		// recorder behind.
		UserInterface.setAudioChatStorageLocation(game.getFilesDir() + "/missing/");
		UserInterface.startRec();
		assertNull(ReflectionHelpers.getStaticField(UserInterface.class, "m_Recorder"));

		UserInterface.setAudioChatStorageLocation(game.getFilesDir() + "/");
		UserInterface.startRec();
		// stopRec must not let the stop failure escape, since the test would fail if it did.
		UserInterface.stopRec();
		assertNull(ReflectionHelpers.getStaticField(UserInterface.class, "m_Recorder"));
	}

	@Test
	public void clipboardGivesFirstClipTextOrSpace() {
		ClipboardManager clipboard = (ClipboardManager) game.getSystemService(Context.CLIPBOARD_SERVICE);
		// An empty clipboard gives a single space, and so does a clip that holds an intent but no
		// text.
		assertEquals(" ", PlatformLogic.getClipborad());
		clipboard.setPrimaryClip(ClipData.newPlainText("code", "ABC123"));
		assertEquals("ABC123", PlatformLogic.getClipborad());
		clipboard.setPrimaryClip(ClipData.newIntent("intent", new Intent()));
		assertEquals(" ", PlatformLogic.getClipborad());
	}

	@Test
	public void notchWidthIsZero() {
		assertEquals(0, PlatformLogic.getNotchWidth(), 0);
	}

	@Test
	public void permissionCheckReachesEngine() {
		// This reaches ss.checkPermission on the current activity; both permissions are missing,
		// so a request is made instead of an answer.
		PlatformLogic.checkPermission();
		ShadowActivity.PermissionsRequest request = shadowOf(game).getLastRequestedPermission();
		assertEquals(Arrays.asList(Manifest.permission.RECORD_AUDIO, Manifest.permission.ACCESS_FINE_LOCATION), Arrays.asList(request.requestedPermissions));
		game.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] { PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED });
		// Once the result arrives, the check reports PermissionCheckFailed to the engine.
		assertEquals(Arrays.asList("PermissionCheckFailed"), ShadowPlatformLogic.calls);

		shadowOf(game.getApplication()).grantPermissions(request.requestedPermissions);
		// Now everything is granted, so the success goes to the engine at once without a new
		// request.
		PlatformLogic.checkPermission();
		assertEquals(Arrays.asList("PermissionCheckFailed", "PermissionCheckSuccess"), ShadowPlatformLogic.calls);
	}

	@Test
	public void loginCodesReachEngine() {
		// Code 0 gives a success with uid and session, and -102 and -1 give failures with their
		// codes; -12 and -18006 send nothing to the engine, as the expected list shows.
		for (int code : new int[] { 0, -102, -12, -18006, -1 }) {
			MiCommplatform.getInstance().setLoginResult(code, new MiAccountInfo("u1", "s1"));
			PlatformLogic.LoginXiaomi();
		}
		assertEquals(Arrays.asList("XiaomiLoginSuccess u1 s1", "XiaomiLoginFailed -102", "XiaomiLoginFailed -1"), ShadowPlatformLogic.calls);
	}

	@Test
	public void logoutSignsInAgain() {
		MiCommplatform.getInstance().setLoginResult(0, new MiAccountInfo("u2", "s2"));
		// Signing out is followed by a new sign-in, whose success reaches the engine.
		PlatformLogic.LogoutXiaomi();
		assertEquals(Arrays.asList("XiaomiLoginSuccess u2 s2"), ShadowPlatformLogic.calls);
	}

	@Test
	public void payHandsOrderToSdk() throws Exception {
		// pay is private and static, so it is looked up and called by reflection with a null
		// receiver.
		Method pay = PlatformLogic.class.getDeclaredMethod("pay", String.class, String.class, String.class, String.class, String.class, String.class);
		pay.setAccessible(true);
		pay.invoke(null, "o1", "u1", "600", "gems", "60 gems", "https://example.com/notify");
		MiBuyInfo order = MiCommplatform.getInstance().getLastBuyInfo();
		assertEquals("o1", order.getCpOrderId());
		assertEquals("u1", order.getCpUserInfo());
		// The amount string 600 is parsed to the int 600.
		assertEquals(600, order.getAmount());
		try {
			// 6.00 is not an int, so parsing fails before the SDK sees an order, and the last
			// order stays the first one.
			pay.invoke(null, "o2", "u1", "6.00", "gems", "60 gems", "https://example.com/notify");
			fail();
		} catch (InvocationTargetException e) {
			assertTrue(e.getCause() instanceof NumberFormatException);
		}
		assertSame(order, MiCommplatform.getInstance().getLastBuyInfo());
	}
}
