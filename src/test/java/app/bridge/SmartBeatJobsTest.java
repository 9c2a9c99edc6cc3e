/*
 * Checks that the SmartBeat commands set the values they carry and leave them as they were when
 * their param is missing, and that launching sets the logcat filter to warnings for every tag.
 */
package app.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.smrtbeat.SmartBeat;
import com.smrtbeat.f0;
import com.smrtbeat.j;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import start.Start;

@RunWith(RobolectricTestRunner.class)
public class SmartBeatJobsTest {
    @Test
    public void smartbeatJobsSetWhatTheyCarryAndIgnoreMissingParams() {
        Start.launch();
        assertEquals("*:W", SmartBeat.logCatFilter);
        // Clearing first means the later list checks see only this test's entries.
        SmartBeat.breadcrumbs.clear();
        f0.extraData.clear();
        Start.deliver("Application SmartbeatEnable enable=false");
        assertTrue(j.e0);
        // With no enable param the value stays as the previous command left it.
        Start.deliver("Application SmartbeatEnable");
        assertTrue(j.e0);
        Start.deliver("Application SmartbeatEnable enable=true");
        assertFalse(j.e0);
        Start.deliver("Application SmartbeatUserID user_id=u1");
        // With no user_id, u1 stays.
        Start.deliver("Application SmartbeatUserID");
        assertEquals("u1", j.M);
        Start.deliver("Application SmartbeatLog log=hello");
        // With no log param, no second entry is added.
        Start.deliver("Application SmartbeatLog");
        assertEquals(Arrays.asList("hello"), SmartBeat.breadcrumbs);
        Start.deliver("Application SmartbeatExtraData key=k value=v");
        // With no value, no entry is added, so only k=v remains.
        Start.deliver("Application SmartbeatExtraData key=k2");
        assertEquals("{k=v}", f0.extraData.toString());
    }
}
