/*
 * Runs Start.run with one CreateUUID line and checks that the first four messages are the fixed
 * start sequence on the Application channel, with sample params, and that the delivered command
 * gets a valid UUIDResult.
 */
package start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import engine.Engine;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void startSendsTheStartMessagesAndDeliversCommands() {
        List<Engine.Message> sent = Start.run(Arrays.asList("Application CreateUUID"));
        String[] start = {"InitializeApplication", "CheckFileList", "DeviceSpec", "InitializeProject"};
        for (int i = 0; i < start.length; i++) {
            assertEquals("Application", sent.get(i).channel);
            assertEquals(start[i], sent.get(i).command);
        }
        assertEquals("android", sent.get(0).params.get("platform"));
        assertTrue(sent.get(0).params.get("documents").endsWith("/documents"));
        // Throws unless total_memory is a whole number.
        Long.parseLong(sent.get(2).params.get("total_memory"));
        assertEquals("1.0.0", sent.get(3).params.get("version_name"));
        // run returned a copy, but Engine.sent still holds the answer, since nothing cleared it
        // after delivery.
        UUID.fromString(Start.await("View", "UUIDResult").params.get("uuid"));
    }
}
