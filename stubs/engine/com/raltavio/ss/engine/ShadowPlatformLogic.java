/*
 * Stand-in for the game's native engine, which implements PlatformLogic's native methods and is
 * not part of this project: a Robolectric shadow that records each call with its arguments.
 * Tests clear calls themselves, as Robolectric resets no such shadow.
 */
package com.raltavio.ss.engine;

import com.raltavio.ss.mi.PlatformLogic;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

@Implements(PlatformLogic.class)
public class ShadowPlatformLogic {
	public static final List<String> calls = new ArrayList<>();

	@Implementation
	public static void XiaomiLoginSuccess(String uid, String sessionId) {
		calls.add("XiaomiLoginSuccess " + uid + " " + sessionId);
	}

	@Implementation
	public static void XiaomiLoginFailed(int code) {
		calls.add("XiaomiLoginFailed " + code);
	}

	@Implementation
	public static void PermissionCheckSuccess() {
		calls.add("PermissionCheckSuccess");
	}

	@Implementation
	public static void PermissionCheckFailed() {
		calls.add("PermissionCheckFailed");
	}
}
