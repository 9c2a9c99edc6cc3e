/*
 * Creates a new random UUID and stores it twice through StringStore: encrypted with the key from
 * the encrypted_key string resource, and as a backup copy. It then sends the UUID to the game's
 * main view as a "UUIDResult" event. The incoming message's contents are ignored. A failed backup
 * write is only logged, so the event is still sent. If there is no game fragment or main view, the
 * UUID is stored but not reported.
 */
package app.bridge;

import android.content.Context;

import com.square_enix.android_googleplay.cbtdeepinsanity.R;

import java.io.IOException;
import java.util.HashMap;
import java.util.UUID;

import app.storage.StringStore;
import jp.co.mellenex.abyss.MainActivity;
import jp.co.mellenex.fw.BaseGLView;
import jp.co.mellenex.fw.RPC;

public class GenerateUuidHandler implements RPC.MapListener {
    public final MainActivity activity;

    public GenerateUuidHandler(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onMessage(HashMap<String, String> hashMap) {
        Context applicationContext = activity.getApplicationContext();
        final String uuid = UUID.randomUUID().toString();
        StringStore.storeEncryptedUuid(applicationContext, uuid, applicationContext.getString(R.string.encrypted_key));
        try {
            StringStore.writeBackupUuid(applicationContext, uuid);
        } catch (IOException e) {
            e.printStackTrace();
        }
        HashMap<String, String> output_data = new HashMap<>();
        if (uuid != null) {
            output_data.put("uuid", uuid);
        }
        GameFragment gameFragment = MainActivity.getGameFragment(activity);
        if (gameFragment != null) {
            BaseGLView view = gameFragment.findMainView();
            if (view != null) {
                view.sendEvent("UUIDResult", output_data);
            }
        }
    }
}
