/*
 * Copies the "text" entry of an RPC map message to the system clipboard as a plain-text clip
 * labelled "simple text". Messages without that key leave the clipboard unchanged.
 */
package app.bridge;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import java.util.HashMap;

import jp.co.mellenex.abyss.MainActivity;
import jp.co.mellenex.fw.RPC;

public class ClipboardCopyHandler implements RPC.MapListener {
    public final MainActivity activity;

    public ClipboardCopyHandler(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onMessage(HashMap<String, String> hashMap) {
        if (hashMap.containsKey("text")) {
            ClipData newPlainText = ClipData.newPlainText("simple text", hashMap.get("text"));
            ClipboardManager clipboardManager = (ClipboardManager) this.activity.getSystemService(Context.CLIPBOARD_SERVICE);
            // getSystemService can return null when the service is unavailable; the copy is then
            // skipped without any error.
            if (clipboardManager != null) {
                clipboardManager.setPrimaryClip(newPlainText);
            }
        }
    }
}
