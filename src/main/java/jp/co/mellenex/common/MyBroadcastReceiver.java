/*
 * Handles broadcasts whose action is the ACTION_INVOKED string, reading the ID (long) and COUNT
 * (int) extras and passing them with the context to processActionInvoked; broadcasts with any
 * other action are ignored.
 */
package jp.co.mellenex.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MyBroadcastReceiver extends BroadcastReceiver {
    private static final String TAG = MyBroadcastReceiver.class.getSimpleName();
    
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("jp.co.mellenex.common.ACTION_INVOKED".equals(action)) {
            // Missing extras read as 0, so a broadcast without ID or COUNT still gets through with
            // zeros.
            long id = intent.getLongExtra("ID", 0L);
            int actionIndex = intent.getIntExtra("COUNT", 0);
            processActionInvoked(context, id, actionIndex);
        }
    }

    private void processActionInvoked(Context context, long id, int actionIndex) {
        // invoked actions have no handler
        throw new NullPointerException();
    }
}
