/*
 * Checks what the app keeps across restarts: the UUID created or updated by command and reported
 * in InitializeProject, and integers saved and loaded by key. restart tears down the previous
 * activity before a new launch, so each start runs the start-up sequence again. restartUuid reads
 * the uuid param from the InitializeProject of that new start.
 */
package app.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.SharedPreferences;

import engine.Engine;

import java.io.File;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import jp.co.mellenex.abyss.MainActivity;
import start.Start;

@RunWith(RobolectricTestRunner.class)
public class StorageJobsTest {
    ActivityController<MainActivity> activity;

    void restart() {
        if (activity != null)
            activity.pause().stop().destroy();
        activity = Start.launch();
    }

    String restartUuid() {
        restart();
        // Start.launch cleared Engine.sent, so this message comes from the new start; uuid is null
        // when none is kept.
        return Start.await("Application", "InitializeProject").params.get("uuid");
    }

    @Test
    public void uuidIsCreatedUpdatedAndSentAtTheNextStart() {
        assertNull(restartUuid());
        Start.deliver("Application CreateUUID");
        String uuid = Start.await("View", "UUIDResult").params.get("uuid");
        // Throws unless the answer is a well-formed UUID.
        UUID.fromString(uuid);
        assertEquals(uuid, restartUuid());
        // Without a uuid param, UpdateUUID sends no answer, so after settling only the second
        // command's UUIDResult is present.
        Start.deliver("Application UpdateUUID");
        Start.deliver("Application UpdateUUID uuid=u-2");
        assertEquals("u-2", Start.await("View", "UUIDResult").params.get("uuid"));
        Start.settle(100);
        assertEquals(1, Engine.sent("View", "UUIDResult").size());
        assertEquals("u-2", restartUuid());
    }

    @Test
    public void uuidIsKeptEncryptedAndComesBackFromTheBackup() {
        Context context = RuntimeEnvironment.getApplication();
        restart();
        Start.deliver("Application UpdateUUID uuid=u-1");
        SharedPreferences prefs = context.getSharedPreferences("uuid", Context.MODE_PRIVATE);
        // The preference stored under access_key must not contain the UUID in plain text.
        assertFalse(prefs.getString("access_key", "").contains("u-1"));
        // First the preferences are wiped, then the file; each restart still reports u-1, so
        // either copy alone brings it back.
        prefs.edit().clear().commit();
        assertEquals("u-1", restartUuid());
        new File(context.getFilesDir(), "uuid").delete();
        assertEquals("u-1", restartUuid());
    }

    @Test
    public void savedIntegersAreLoadedAfterARestart() {
        restart();
        Start.deliver("Application LoadInteger key=score");
        // A key never saved answers result=false with value 0.
        assertEquals("{result=false, value=0, key=score}", Start.await("Application", "LoadIntegerResult").params.toString());
        Start.deliver("Application SaveInteger key=score value=42");
        assertEquals("score", Start.await("Application", "SaveIntegerResult").params.get("key"));
        restart();
        Start.deliver("Application LoadInteger key=score");
        assertEquals("{result=true, value=42, key=score}", Start.await("Application", "LoadIntegerResult").params.toString());
    }
}
