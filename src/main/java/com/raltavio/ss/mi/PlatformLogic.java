/*
 * Bridges native game code to the Xiaomi game SDK and to Android services. setActivity must run
 * first, because it fills the static activity, context and clipboard fields that getNotchWidth,
 * checkPermission, login, pay and getClipborad read. Results travel back to native code through
 * the four static native methods. These cover the login outcome from miLogin and the permission
 * outcome from ss.checkPermission, which calls back into this singleton.
 */
package com.raltavio.ss.mi;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnLoginProcessListener;
import com.xiaomi.gamecenter.sdk.OnPayProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

import java.lang.reflect.Method;

public class PlatformLogic implements ss.PermissionCheckCallback {

	private static PlatformLogic			m_Instance = null;
	private static ss			            m_mainActivity = null;
	private static Context                  m_context = null;
	
	private static ClipboardManager m_CM      = null;
	
	public static PlatformLogic getInstance() {
		if(m_Instance == null) {
			m_Instance = new PlatformLogic();
		}
		return m_Instance;
	}
	
	private PlatformLogic(){
		
	}
	
	public void setActivity(ss mainActivity){
		m_mainActivity = mainActivity;

		// The clipboard service comes from the base context, and m_CM stays null until this runs.
		m_context = mainActivity.getBaseContext();
		m_CM = (ClipboardManager) m_context.getSystemService(Context.CLIPBOARD_SERVICE);
	}
	/**
	 * Returns 50.0f when the vendor-specific check reports a notch, and 0 otherwise. The
	 * manufacturer is lower-cased before matching. getManufacturer returns "xiaomi", so this takes
	 * the empty xiaomi branch and returns 0.
	 */
	public static float getNotchWidth() {
		Activity activity = m_mainActivity;
		

	    String manufacturer = getManufacturer();
	    manufacturer = manufacturer.toLowerCase();
	    if (TextUtils.equals(manufacturer, "huawei")) {
			try {
				ClassLoader classLoader = activity.getClassLoader();
				// Reflection into the Huawei utility class. Any exception, including a missing
				// class on other devices, falls through to 0.
				Class<?> HwNotchSizeUtil = classLoader.loadClass("com.huawei.android.util.HwNotchSizeUtil");
				Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
				boolean b = (Boolean) get.invoke(HwNotchSizeUtil);
				if (b) {
					Log.v("sscq", "Huawei notch enabled");
					return 50.0f;
				}

			} catch (Exception e) {
				Log.v("sscq", "Huawei notch exception");
			}

		} else if (TextUtils.equals(manufacturer, "oppo")) {
			if (activity.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism")) {
				Log.v("sscq", "oppo notch enabled");
				return 50.0f;
			}

		} else if (TextUtils.equals(manufacturer, "xiaomi")) {
			
		} else if (TextUtils.equals(manufacturer, "vivo")) {
			boolean hs = false;
			try {
			    ClassLoader classLoader = activity.getClassLoader();
			    Class FtFeature = classLoader.loadClass("android.util.FtFeature");
				
			    Method isFeatureSupport = FtFeature.getMethod("isFeatureSupport", int.class);
			    boolean notch = (boolean) isFeatureSupport.invoke(FtFeature, 0x00000020);//判断是否有刘海屏
			    boolean rounded = (boolean) isFeatureSupport.invoke(FtFeature, 0x00000008);//判断是否有圆角屏
			    // Either flag alone makes hs true. If any call throws, hs stays false.
			    hs = notch | rounded;
			} catch (ClassNotFoundException e) {
			    Log.e("sscq", "vivo hasNotchAtVivo ClassNotFoundException");
			} catch (NoSuchMethodException e) {
			    Log.e("sscq", "vivo hasNotchAtVivo NoSuchMethodException");
			} catch (Exception e) {
			    Log.e("sscq", "vivo hasNotchAtVivo Exception");
			} finally {
			    // The finally block logs hs on every path, including after an exception.
			    Log.e("sscq", "vivo Vivo hardware enable: " + hs);
			}
			

			if (hs) {
			    return 50.0f;
			}
		}

		return 0;
	}
	
	public static void checkPermission() {
		// Passes the singleton as the callback, so the result arrives in onPermissionCheckPass or
		// onPermissionCheckFailed, which forward it to native code.
		m_mainActivity.checkPermission(PlatformLogic.getInstance());
	}
	
	@Override
	public void onPermissionCheckPass() {
		Log.v("sscq", "onPermissionCheckPass");
				
		PermissionCheckSuccess();
	}

	@Override
	public void onPermissionCheckFailed() {
		Log.e("sscq", "onPermissionCheckFailed");
		PermissionCheckFailed();
	}
	
	
	public static String getManufacturer() {
		return "xiaomi";
	}
	
	public static void LoginXiaomi() {
		Log.v("sscq", "PlatformLogic::LoginXiaomi");
		PlatformLogic pl = PlatformLogic.getInstance();
		pl.loginXiaomiInner();
	}
	public void loginXiaomiInner() {
		Log.v("sscq", "PlatformLogic:loginXiaomiInner");
		MiCommplatform.getInstance().miLogin(m_mainActivity,
		        new OnLoginProcessListener() {
	
		        	@Override
		        	public void finishLoginProcess(int code, MiAccountInfo accountInfo) {
		        		// Code 0 sends the uid and session id to native code. Codes -12 and -18006
		        		// report nothing. Code -102 and every unlisted code report
		        		// XiaomiLoginFailed with the code.
		        		switch (code) {
		        		case 0:
		        		/**
		        		*登陆成功后，获得的账户信息，包含uid和sessionid
		        		*/
		        			XiaomiLoginSuccess(accountInfo.getUid(), accountInfo.getSessionId());
		        			break;
		        		case -102:
		        			XiaomiLoginFailed(code);
		        			break;
		        		case -12:
		        			break;
		        		case -18006:
		        			break;
		        			default:
		        				XiaomiLoginFailed(code);
		        			break;
		        		}
		        	}		
		    });
	}
	
	public static void LogoutXiaomi() {
		Log.v("sscq", "PlatformLogic::LogoutXiaomi");
		// No SDK logout call is made; this goes straight into a new login.
		LoginXiaomi();
	}
	/**
	 * These are bound at run time to a loaded native library. Calling one before it is linked
	 * throws UnsatisfiedLinkError.
	 */
	public static native void XiaomiLoginSuccess(String uid, String sessionId);
	public static native void XiaomiLoginFailed(int code);	   
	public static native void PermissionCheckSuccess();
	public static native void PermissionCheckFailed();  
	
	private static void pay(String cpOrderId, String cpUserInfo, String price, String productName, String productDesc, String callbackURL) {
		MiBuyInfo miBuyInfo = new MiBuyInfo();
		miBuyInfo.setCpOrderId(cpOrderId);
		miBuyInfo.setCpUserInfo(cpUserInfo);
		// The price must be a whole-number string. "600" parses, but "6.00" throws
		// NumberFormatException before the SDK is called.
		miBuyInfo.setAmount(Integer.parseInt(price));
		MiCommplatform.getInstance().miUniPay(PlatformLogic.getInstance().m_mainActivity, miBuyInfo, new OnPayProcessListener() {
			@Override
			public void finishPayProcess(int code) {
			}
		});
	}

	public static void reportPlayerData(String dataType, String openId,
        String dataContent, String userInfo) {
	}
	
	/**
	 * Returns a single space when there is no primary clip or the first item has no text. Only
	 * item 0 is read. m_CM is set only by setActivity, so that call must come first.
	 */
	public static String getClipborad() {

		if (m_CM.hasPrimaryClip()== false)
		{
			return " ";
		}
		ClipData primaryClip = m_CM.getPrimaryClip();
		ClipData.Item item = primaryClip.getItemAt(0); 
		CharSequence clips = item.getText();
		// Non-text clips (URI or intent) have no text
		if (clips == null)
		{
			return " ";
		}
		return clips.toString();
	}
	
}
