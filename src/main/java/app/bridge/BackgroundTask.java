/*
 * When run, registers a new MediaReceiver on the activity for ringer-mode changes and headset plug
 * broadcasts, with the activity as the receiver's listener.
 */
package app.bridge;

import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

import jp.co.mellenex.abyss.MainActivity;
import jp.co.mellenex.abyss.MediaReceiver;

public class BackgroundTask implements Runnable {
    public final MainActivity activity;

    public BackgroundTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        MediaReceiver receiver = new MediaReceiver();
        receiver.listener = activity;
        // Both actions go on one filter, so the one receiver hears either broadcast.
        IntentFilter filter = new IntentFilter(AudioManager.RINGER_MODE_CHANGED_ACTION);
        filter.addAction(Intent.ACTION_HEADSET_PLUG);
        activity.registerReceiver(receiver, filter);
    }
}
