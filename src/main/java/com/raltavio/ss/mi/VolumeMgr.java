/*
 * Steps the music stream volume by one unit for each volume key press and shows the system volume
 * UI. init must run before onKeyDown, since audioManager is set only there. The caller passes
 * every key event in, and a true result marks the key as consumed.
 */
package com.raltavio.ss.mi;

import android.content.Context;
import android.media.AudioManager;
import android.util.Log;
import android.view.KeyEvent;

public class VolumeMgr {
	private ss activity;
	private AudioManager audioManager;
	private static VolumeMgr m_Instance = null;

	public static VolumeMgr getInstance() {
		if (m_Instance == null) {
			m_Instance = new VolumeMgr();
		}
		return m_Instance;
	}

	public void init(final ss activity) {
		this.activity = activity;
		audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		// Hardware volume keys pressed in this activity then control the music stream.
		activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			// At the top, for example 15 of 15, the volume stays put but the key is still
			// consumed.
			if (currentVolume < maxVolume) {
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume + 1, AudioManager.FLAG_SHOW_UI);
			}
			Log.d("**********onKeyDown", "onKeyDown: KEYCODE_VOLUME_UP");
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			if (currentVolume > 0) {
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume - 1, AudioManager.FLAG_SHOW_UI);
			}
			Log.d("**********onKeyDown", "onKeyDown: KEYCODE_VOLUME_DOWN");
			return true;
		}
		// Other keys return false so the caller can handle them.
		return false;
	}
}
