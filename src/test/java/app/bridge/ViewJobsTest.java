/*
 * Drives the app through engine commands on the View channel and checks both the Android side
 * effects and the answers the app sends back. Before each test, the activity is launched and its
 * game fragment is fetched. Each test then delivers a command line with Start.deliver and inspects
 * the result: the started intent, a dialog found by fragment tag, the cookie store, the text input
 * view or the GL renderer. It then awaits the matching reply in Engine.sent.
 */
package app.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.CookieManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.EditText;

import app.notify.ScreenshotSaver;
import com.square_enix.android_googleplay.cbtdeepinsanity.R;

import engine.Engine;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import jp.co.mellenex.abyss.MainActivity;
import jp.co.mellenex.abyss.TextInputView;
import jp.co.mellenex.fw.BaseGLView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import start.Start;

/** The engine's commands on the View channel. */
@RunWith(RobolectricTestRunner.class)
public class ViewJobsTest {
    MainActivity activity;
    GameFragment game;

    @Before
    public void launch() {
        // Start.launch clears Engine.sent, sets up the activity and runs the main looper for about
        // 100 ms; get() takes the built activity from the controller.
        activity = Start.launch().get();
        game = MainActivity.getGameFragment(activity);
    }

    /**
     * Gives null when no fragment carries that tag, so a dialog that was never shown fails at the
     * caller's getDialog().
     */
    DialogFragment dialog(String tag) {
        return (DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
    }

    String webViewResult() {
        // Start.await returns as soon as any matching message exists, which is why Engine.sent is
        // cleared next; otherwise a second call would return this old answer before the app sends
        // the new one.
        String result = Start.await("View", "WebViewResult").params.get("result");
        Engine.sent.clear();
        return result;
    }

    /** A WebView request, for the page itself or for one of its parts. */
    static WebResourceRequest request(boolean mainFrame) {
        // Every call on the proxy answers with mainFrame, so isForMainFrame reports the given
        // value; only boolean-returning methods can be answered this way.
        return (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(), new Class<?>[] {WebResourceRequest.class}, (proxy, method, args) -> mainFrame);
    }

    @Test
    public void webBrowseOpensTheUrl() {
        Start.deliver("View WebBrowse url=https://example.test/a scheme_url= package_name=none");
        // The intent the activity passed to startActivity, or null if it started nothing.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://example.test/a", intent.getDataString());
    }

    @Test
    public void webViewLoadsWithGetOrPostAndAnswersWebViewResult() {
        List<String> loads = new ArrayList<String>();
        // Installs a factory on the activity's inflater, so the dialog's WebView is built as a
        // subclass that records each load instead of fetching anything.
        LayoutInflater.from(activity).setFactory2(new LayoutInflater.Factory2() {
            public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
                return onCreateView(name, context, attrs);
            }

            public View onCreateView(String name, Context context, AttributeSet attrs) {
                // Matches only the bare name "WebView"; for any other name it returns null, and
                // the inflater creates the view as usual.
                return !name.equals("WebView") ? null : new WebView(context, attrs) {
                    public void loadUrl(String url) {
                        loads.add("GET " + url);
                    }

                    public void postUrl(String url, byte[] data) {
                        // The params carry data=k=v; deliver splits at the first '=', so the key
                        // is data, the value is k=v, and the line recorded is "POST <url> k=v".
                        loads.add("POST " + url + " " + new String(data));
                    }
                };
            }
        });
        Start.deliver("View WebView method=GET url=http://web.test/a");
        // Pressing button1 closes the page, and the app answers WebViewResult with result true.
        dialog("webview_dialog").getDialog().findViewById(R.id.button1).performClick();
        assertEquals("true", webViewResult());
        Start.deliver("View WebView method=POST url=http://web.test/b data=k=v");
        // Both halves of a back press are dispatched to the dialog, which leads to the same "true"
        // answer as the button.
        dialog("webview_dialog").getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog("webview_dialog").getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals("true", webViewResult());
        Start.deliver("View WebView method=GET url=http://web.test/c");
        WebView web = (WebView) dialog("webview_dialog").getDialog().findViewById(R.id.webView1);
        WebResourceError error = new WebResourceError() {
            public int getErrorCode() {
                return -2;
            }

            public CharSequence getDescription() {
                return "";
            }
        };
        // request(false) makes the failure report as not for the main frame.
        shadowOf(web).getWebViewClient().onReceivedError(web, request(false), error); // a failing image: the page stays
        // Gives the app about 100 ms to react, so an empty answer list and a still-showing dialog
        // really mean nothing happened.
        Start.settle(100);
        assertTrue(Engine.sent("View", "WebViewResult").isEmpty() && dialog("webview_dialog").getDialog().isShowing());
        // The same error, now for the main frame, makes the app answer false.
        shadowOf(web).getWebViewClient().onReceivedError(web, request(true), error);
        assertEquals("false", webViewResult());
        // Only the three page loads are recorded, in delivery order; the error callbacks load
        // nothing.
        assertEquals("[GET http://web.test/a, POST http://web.test/b k=v, GET http://web.test/c]", loads.toString());
    }

    @Test
    public void deleteCookieClearsTheCookies() {
        // A cookie is set first, so a null read afterwards shows that DeleteCookie removed it.
        CookieManager.getInstance().setCookie("http://web.test", "a=1");
        Start.deliver("View DeleteCookie size=1");
        assertNull(CookieManager.getInstance().getCookie("http://web.test"));
    }

    @Test
    public void showTextInputAnswersTheTypedTextCutToLength() {
        // Starts with "ab" and a limit of 4; appending "cdef" gives "abcdef", which the answer
        // cuts to "abcd".
        Start.deliver("View ShowTextInput text=ab length=4 lines=1 mode=0");
        EditText edit = (EditText) dialog("input_edit_text").getDialog().findViewById(R.id.editText1);
        edit.append("cdef");
        dialog("input_edit_text").getDialog().findViewById(R.id.button1).performClick();
        assertEquals("abcd", Start.await("View", "ChangeText").params.get("text"));
    }

    @Test
    public void keyboardAnswersAppendTextAndDeleteBackward() {
        // The keyboard's text view is hidden until ShowKeyboard arrives.
        TextInputView input = GameFragment.textInputOf(game);
        assertEquals(View.INVISIBLE, input.getVisibility());
        Start.deliver("View ShowKeyboard");
        assertEquals(View.VISIBLE, input.getVisibility());
        // Committing through the input connection is how a keyboard app types; the app forwards
        // "x" as AppendText.
        input.onCreateInputConnection(new EditorInfo()).commitText("x", 1);
        assertEquals("x", Start.await("View", "AppendText").params.get("text"));
        // Only the key-down of delete is dispatched; one press is enough for the app to send
        // DeleteBackward.
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        Start.await("View", "DeleteBackward");
        Start.deliver("View HideKeyboard");
        assertEquals(View.INVISIBLE, input.getVisibility());
    }

    @Test
    public void captureReadsTheNextFrameSavesItAndAnswersCaptured() {
        ((ScreenshotSaver) GameFragment.getScreenshotSink(game)).enabled = true; // a debuggable build
        // Without this directory, the save=true capture has nowhere to write.
        new File(Environment.getExternalStorageDirectory(), "Pictures").mkdirs(); // there on a device
        Start.deliver("View Capture save=true");
        // Every GL call on this proxy returns null, which is enough for GL10's void methods, so no
        // real GL context is needed.
        GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class}, (proxy, method, args) -> null);
        FrameRenderer renderer = BaseGLView.getRenderer(game.findMainView());
        // A 4 by 2 surface sets the frame size; the next onDrawFrame reads that frame because a
        // capture is pending.
        renderer.onSurfaceChanged(gl, 4, 2);
        renderer.onDrawFrame(gl);
        Start.await("View", "Captured");
        String[] saved = new File(Environment.getExternalStorageDirectory(), "Pictures/Screenshots").list();
        // Exactly one saved file is expected, and its name must begin with Abyss_.
        assertTrue(saved.length == 1 && saved[0].startsWith("Abyss_"));
    }

    @Test
    public void changeFpsSetsTheFrameInterval() {
        Start.deliver("View ChangeFps fps=30");
        // 33333 is 1,000,000 divided by 30 with the fraction dropped, the interval in microseconds
        // for 30 frames a second.
        assertEquals(33333, BaseGLView.getRenderer(game.findMainView()).frameInterval);
    }
}
