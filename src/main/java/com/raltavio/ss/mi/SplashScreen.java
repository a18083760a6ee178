/*
 * Shows the splash layout and asks for privacy agreement on first launch. Acceptance is stored in
 * the "userAgreementResult" preferences. Once agreed, either now or earlier, it tells the Mi SDK
 * with onUserAgreed, waits SPLASH_TIME_OUT milliseconds, starts ss and finishes. Refusing kills
 * the process.
 */
package com.raltavio.ss.mi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Process;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.widget.TextView;

import com.xiaomi.gamecenter.sdk.MiCommplatform;

public class SplashScreen extends Activity {

	/**
	 * Delay in milliseconds before moving on to ss.
	 */
	private static int SPLASH_TIME_OUT = 2000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.e("sscq", "SplashScreen::onCreate");
		super.onCreate(savedInstanceState);
		// When this activity is not the root of its task, it finishes at once, so no second splash
		// or agreement prompt runs.
		if (!isTaskRoot()) {
			Log.e("sscq", "SplashScreen::!isTaskRoot");
			finish();
			return;
		}
		setContentView(R.layout.splash);
		alertUserAgreement();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		Log.e("sscq", "SplashScreen::onNewIntent");
		super.onNewIntent(intent);
	}

	public void setTimeOut() {
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				Log.e("sscq", "SplashScreen::jump & finish");
				Intent i = new Intent(SplashScreen.this, ss.class);
				startActivity(i);
				// Finishing after startActivity removes the splash from the back stack.
				finish();
			}
		}, SPLASH_TIME_OUT);
	}

	public void alertUserAgreement() {
		SharedPreferences sp = getSharedPreferences("userAgreementResult", MODE_PRIVATE);
		// The default is false, so a fresh install shows the dialog.
		boolean result = sp.getBoolean("userAgreementResult", false);
		Log.v("sscq", "alertUserAgreement value " + result);
		if (result == true) {
			MiCommplatform.getInstance().onUserAgreed(this);
			setTimeOut();
			return;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Back presses and outside touches cannot dismiss it, which leaves only the two buttons.
		builder.setCancelable(false);
		TextView tvTip = new TextView(this);
		TextView tvTitle = new TextView(this);
		tvTip.setText(R.string.privacy_content);
		// Makes links inside the privacy text clickable.
		tvTip.setMovementMethod(LinkMovementMethod.getInstance());
		tvTitle.setGravity(Gravity.CENTER);
		tvTitle.setText("隐私协议");
		builder.setCustomTitle(tvTitle);
		builder.setView(tvTip);
		builder.setPositiveButton("同意", (dialog, which) -> {
			SharedPreferences.Editor editor = sp.edit();
			editor.putBoolean("userAgreementResult", true);
			// apply writes in the background. The flag is already true in memory, so the next
			// alertUserAgreement skips the dialog.
			editor.apply();
			dialog.dismiss();
			MiCommplatform.getInstance().onUserAgreed(SplashScreen.this);
			setTimeOut();
		});
		builder.setNegativeButton("拒绝", (dialog, which) -> {
			dialog.dismiss();
			Process.killProcess(Process.myPid()); // 退出
		});
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}
}
