/*
 * Robolectric tests that feed Android input and lifecycle events to the launched activity and its
 * main GL view, then check the View and Application commands the engine receives. Touch events are
 * built by hand with pointer ids 0, 1 and on, and multi-touch is switched with View
 * SetEnabledMultiTouch. Lifecycle steps go through the ActivityController, and broadcasts through
 * sendBroadcast.
 */
package app.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.media.AudioManager;
import android.view.KeyEvent;
import android.view.MotionEvent;

import engine.Engine;

import jp.co.mellenex.abyss.MainActivity;
import jp.co.mellenex.fw.BaseGLView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import start.Start;

/** What Android starts: touches, keys, lifecycle, broadcasts. */
@RunWith(RobolectricTestRunner.class)
public class HostEventsTest {
    ActivityController<MainActivity> controller;
    MainActivity activity;
    BaseGLView view;

    @Before
    public void launch() {
        controller = Start.launch();
        activity = controller.get();
        // The main view is the one whose touch handling and render executor the tests check.
        view = MainActivity.getGameFragment(activity).findMainView();
    }

    /** A touch event whose pointers (ids 0, 1, ...) are at the given x, y pairs. */
    static MotionEvent touch(int action, float... xy) {
        // xy holds pairs, so length 4 gives two pointers, at (xy[0], xy[1]) and (xy[2], xy[3]).
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[xy.length / 2];
        MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[ids.length];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = new MotionEvent.PointerProperties();
            ids[i].id = i;
            at[i] = new MotionEvent.PointerCoords();
            at[i].x = xy[2 * i];
            at[i].y = xy[2 * i + 1];
        }
        // After the coords come meta and button state 0, precision 1 on both axes, and device,
        // edge flags, source and flags all 0; both times are 0.
        return MotionEvent.obtain(0, 0, action, ids.length, ids, at, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    String sent(String command) {
        // await waits for that command; its string form is "View Name key=value ...".
        return Start.await("View", command).toString();
    }

    @Test
    public void touchesAnswerBeginMoveEndAndCancel() {
        // All four events go out before any await, so the asserts read the answers in the order
        // they were sent.
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 20));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 15, 25));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 15, 25));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_CANCEL, 15, 25));
        assertEquals("View BeginTouches x=10.0 y=20.0 id=0", sent("BeginTouches"));
        assertEquals("View MoveTouches x=15.0 y=25.0 id=0", sent("MoveTouches"));
        assertEquals("View EndTouches x=15.0 y=25.0 id=0", sent("EndTouches"));
        // Cancel only has to arrive; its params are not checked.
        sent("CancelTouches");
    }

    @Test
    public void setEnabledMultiTouchLetsSecondPointersThroughAndCancelsWhenTurnedOff() {
        Start.deliver("View SetEnabledMultiTouch flag=true");
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 1, 2));
        sent("BeginTouches");
        // Clearing drops the first BeginTouches so the next await sees the second pointer's.
        Engine.sent.clear();
        // The pointer index is shifted into the action, so the second pointer goes down; e.g.
        // ACTION_POINTER_DOWN 5 with 1 << 8 gives 261.
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 1, 2, 3, 4));
        assertEquals("View BeginTouches x=3.0 y=4.0 id=1", sent("BeginTouches"));
        Start.deliver("View SetEnabledMultiTouch flag=false");
        // Turning multi-touch off while a pointer is down must send CancelTouches.
        sent("CancelTouches");
    }

    @Test
    public void eachPointerMovesWithItsOwnPositionAndBack() {
        Start.deliver("View SetEnabledMultiTouch flag=true");
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 1, 2));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 1, 2, 3, 4));
        // Each MOVE reports every pointer in index order with its own position: (5, 6) for id 0,
        // then (7, 8) for id 1, then both back to where they started.
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 5, 6, 7, 8));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 1, 2, 3, 4));
        // settle lets all four MoveTouches arrive before the list is read.
        Start.settle(200);
        assertEquals("[View MoveTouches x=5.0 y=6.0 id=0, View MoveTouches x=7.0 y=8.0 id=1, View MoveTouches x=1.0 y=2.0 id=0, "
                + "View MoveTouches x=3.0 y=4.0 id=1]", Engine.sent("View", "MoveTouches").toString());
    }

    @Test
    public void backKeyAnswersBackPressed() {
        // A single ACTION_DOWN is enough to send BackPressed.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        sent("BackPressed");
    }

    @Test
    public void focusLowMemoryPauseAndResumeAreSent() {
        controller.windowFocusChanged(true);
        sent("WindowFocusChanged");
        activity.onLowMemory();
        sent("LowMemory");
        controller.pause();
        sent("Deactivate");
        // Resume sends both ActiveApp and Activate.
        controller.resume();
        sent("ActiveApp");
        sent("Activate");
    }

    @Test
    public void ringerModeAndHeadsetAnswerMuteAndUnmute() {
        activity.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        activity.sendBroadcast(new Intent(AudioManager.RINGER_MODE_CHANGED_ACTION).putExtra(AudioManager.EXTRA_RINGER_MODE, AudioManager.RINGER_MODE_SILENT));
        // Mute is awaited after both broadcasts, so either one may be what sends it.
        sent("Mute");
        activity.sendBroadcast(new Intent(AudioManager.RINGER_MODE_CHANGED_ACTION).putExtra(AudioManager.EXTRA_RINGER_MODE, AudioManager.RINGER_MODE_NORMAL));
        sent("Unmute");
    }

    @Test
    public void destroyAnswersFinalizeProjectAndFinalizeApplication() {
        controller.pause().stop().destroy();
        assertTrue(view.renderExecutor.isShutdown());
        // The two lists are joined into one, e.g. "[A]" and "[B]" become "[A, B]", which checks
        // that each command was sent exactly once.
        assertEquals("[Application FinalizeProject, Application FinalizeApplication]",
                (Engine.sent("Application", "FinalizeProject").toString() + Engine.sent("Application", "FinalizeApplication")).replace("][", ", "));
    }
}
