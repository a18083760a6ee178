/*
 * Stand-in for the Xiaomi game centre SDK's MiCommplatform, which no registry serves. It signs
 * nobody in and takes no payment: miLogin answers with the result that a caller set (a failed
 * sign-in until then), and miUniPay keeps the order and always answers unpaid.
 */
package com.xiaomi.gamecenter.sdk;

import android.app.Activity;

import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

public class MiCommplatform {
	public static final int LOGIN_FAILED = -102;
	public static final int PAY_UNPAID = -1;

	private static MiCommplatform instance = null;
	private Activity agreedActivity;
	private int loginCode = LOGIN_FAILED;
	private MiAccountInfo loginAccount;
	private MiBuyInfo lastBuyInfo;

	public static MiCommplatform getInstance() {
		if (instance == null) {
			instance = new MiCommplatform();
		}
		return instance;
	}

	public void onUserAgreed(Activity activity) {
		agreedActivity = activity;
	}

	public Activity getAgreedActivity() {
		return agreedActivity;
	}

	public void setLoginResult(int code, MiAccountInfo account) {
		loginCode = code;
		loginAccount = account;
	}

	public void miLogin(Activity activity, OnLoginProcessListener listener) {
		listener.finishLoginProcess(loginCode, loginAccount);
	}

	public void miUniPay(Activity activity, MiBuyInfo buyInfo, OnPayProcessListener listener) {
		lastBuyInfo = buyInfo;
		listener.finishPayProcess(PAY_UNPAID);
	}

	public MiBuyInfo getLastBuyInfo() {
		return lastBuyInfo;
	}
}
