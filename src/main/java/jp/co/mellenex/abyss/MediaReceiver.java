/*
 * Tracks the ringer mode and the headset state from broadcasts. Once both are known, it decides
 * whether sound should be muted. It calls the listener's mute or unmute only when that decision
 * differs from the last one held in muted.
 */
package jp.co.mellenex.abyss;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import app.bridge.MuteListener;

public class MediaReceiver extends BroadcastReceiver {
	public int ringerMode = 0;
	public boolean ringerModeKnown = false; 
	public boolean headsetPlugged;
	public boolean headsetKnown = false;
	public boolean muted = false;
	public MuteListener listener = null;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		int value;
		
		if (action.equals(AudioManager.RINGER_MODE_CHANGED_ACTION)) {
			ringerMode = intent.getIntExtra(AudioManager.EXTRA_RINGER_MODE, -1);
			ringerModeKnown = true;
		} else if (action.equals(Intent.ACTION_HEADSET_PLUG)) {
			// A positive state means plugged in. A missing extra defaults to 0, which counts as
			// unplugged.
			value = intent.getIntExtra("state", 0);
			if (value > 0) {
				headsetPlugged = true;
			} else {
				headsetPlugged = false;
			}
			value = intent.getIntExtra("microphone", 0);
			
			headsetKnown = true;
		}
		
		// Until both kinds of broadcast have arrived, no decision is made, muted stays false and
		// the listener is not called.
		if (ringerModeKnown && headsetKnown) {
			// Silent and vibrate modes mute the sound unless headphones are plugged in
			boolean mute;
			switch (ringerMode) {
			case AudioManager.RINGER_MODE_SILENT:
				mute = !headsetPlugged;
				break;
			case AudioManager.RINGER_MODE_VIBRATE:
				mute = !headsetPlugged;
				break;
			// Normal mode and any other value, including -1 when the ringer extra is missing,
			// leave sound on.
			case AudioManager.RINGER_MODE_NORMAL:
				mute = false;
			default:
				mute = false;
				break;
			}
			
			if (muted != mute) {
				if (listener != null) {
					if (mute) {
						listener.mute();
					} else {
						listener.unmute();
					}
				}							
				// muted is updated even when no listener is set, so a listener set later hears
				// only about later changes.
				muted = mute;
			}
		}
	}
}
