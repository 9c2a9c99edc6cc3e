/*
 * Hosts the game's MainView and its text field inside a platform Fragment and bridges them to
 * native-side messages. onCreateView registers message handlers on the MainView, and each handler
 * is given this fragment so it can reach the fragment's state through the static accessors below.
 * onStart wires listeners on the input field, and typed keys become "AppendText" or
 * "DeleteBackward" events sent back to the MainView. Resume and pause activate and deactivate the
 * MainView. The host callback lives from attach to detach, and the screenshot sink lives from
 * create to destroy.
 */
package app.bridge;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.RelativeLayout;

import com.square_enix.android_googleplay.cbtdeepinsanity.R;

import java.util.HashMap;

import app.notify.ScreenshotSaver;
import jp.co.mellenex.abyss.MainView;
import jp.co.mellenex.abyss.TextInputView;

public class GameFragment extends Fragment implements AlertHost {

    /**
     * Created in onCreate and set to null in onDestroy, so it is null outside that span.
     */
    public ScreenshotSink screenshotSink;
    /**
     * Set from the attaching context only when it implements NativeCallback, otherwise left null;
     * cleared again in onDetach.
     */
    public NativeCallback host;

    /**
     * Reset in onCreate and otherwise changed only through setLayoutListenerAdded; while it stays
     * false, every onViewCreated adds another LayoutReadyListener.
     */
    public boolean layoutListenerAdded;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof NativeCallback) {
            this.host = (NativeCallback)context;
        }
    }
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            // On newer platforms the host is set in onAttach(Context).
            return;
        }
        // Below API 23 the platform calls only this overload, so on those versions this is where
        // the host is captured.
        if (activity instanceof NativeCallback) {
            this.host = (NativeCallback)activity;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.screenshotSink = new ScreenshotSaver("Abyss");
        this.layoutListenerAdded = false;
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {
        super.onCreateView(inflater, container, savedInstanceState);

        View v = inflater.inflate(R.layout.fragment_main, container, false);

        // Without a MainView no handlers are registered, but the inflated layout is still
        // returned.
        MainView view = (MainView)v.findViewById(R.id.mainView);

        if (view != null) {
            // Each handler receives this fragment so it can reach the host, the views and the
            // screenshot sink through the static accessors.
            view.addMapListener("WebBrowse", new WebBrowseHandler(this));
            view.addMapListener("WebView", new WebViewHandler(this));
            view.addMapListener("DeleteCookie", new DeleteCookieHandler(this));
            view.addMapListener("ShowTextInput", new ShowInputDialogHandler(this));
            view.addMapListener("ShowKeyboard", new ShowKeyboardHandler(this));
            view.addMapListener("HideKeyboard", new HideKeyboardHandler(this));
            view.addMapListener("Capture", new CaptureHandler(this));
        }
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if(this.layoutListenerAdded == false) {
            // Looks the layout up in the activity rather than in this fragment's view, so no
            // listener is added if the activity lacks that id.
            RelativeLayout l = (RelativeLayout) getActivity().findViewById(R.id.relativelayout1);
            if (l != null) {
                l.getViewTreeObserver().addOnGlobalLayoutListener(
                        new LayoutReadyListener(this)
                );
            }
        }
    }

    public final TextInputView findTextInput() {
        // getView() is null before onCreateView and after the view is destroyed, so both finders
        // can return null and callers must check.
        View v = getView();
        if (v != null) {
            return (TextInputView)v.findViewById(R.id.editText);
        }
        return null;
    }

    public final MainView findMainView() {
        View v = getView();
        if (v != null) {
            return (MainView)v.findViewById(R.id.mainView);
        }
        return null;
    }

    @Override
    public void onStart() {
        super.onStart();
        TextInputView editText = findTextInput();
        if (editText != null) {
            // setOnKeyListener and setOnEditorActionListener replace any earlier listener, so
            // repeated starts do not stack them.
            editText.setOnKeyListener(
                new KeyTrackingListener(this)
            );
            editText.setOnEditorActionListener(
                new NoOpEditorListener(this)
            );

            editText.setOnEventListener(
                new TextInputListener(this)
            );

            // No suggestions combined with the visible-password variation stops the keyboard
            // offering predictions, and IME_FLAG_FORCE_ASCII asks for an ASCII-capable keyboard.
            editText.setInputType(
                InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS |
                    InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
            );
            editText.setImeOptions(
                EditorInfo.IME_FLAG_FORCE_ASCII
            );
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        MainView v = findMainView();
        if (v != null) {
            // Paired with deactivate in onPause, so the view is active only while the fragment is
            // resumed.
            v.activate();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MainView v = findMainView();
        if (v != null) {
            v.deactivate();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        this.screenshotSink = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        MainView view = this.findMainView();
        if (view != null) {
            // Only the "ShowTextInput" handlers are removed; the other six registrations made in
            // onCreateView stay on the view.
            view.removeListeners("ShowTextInput");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.host = null;
    }

    /**
     * Static accessors that take the fragment explicitly; each forwards to the matching member, so
     * its result follows the same null rules as that member.
     */
    public static NativeCallback getHost(GameFragment target) {
        return target.host;
    }

    public static void forwardKeyEvent(GameFragment target, KeyEvent event) {
        target.onEditTextKey(event);
    }

    public static void forwardText(GameFragment target, String newText) {
        target.notifyEditText(newText);
    }

    public static TextInputView textInputOf(GameFragment target) {
        return target.findTextInput();
    }

    public static MainView getMainView(GameFragment target) {
        return target.findMainView();
    }

    public static ScreenshotSink getScreenshotSink(GameFragment target) {
        return target.screenshotSink;
    }

    /**
     * Returns the value it stored so a caller can use the assignment as an expression.
     */
    public static boolean setLayoutListenerAdded(GameFragment target, boolean flag) {
        target.layoutListenerAdded = flag;
        return flag;
    }

    /**
     * Sizes the MainView to fit the activity layout, gives it equal margins on opposite sides,
     * then makes it visible.
     */
    public static void centerMainView(GameFragment target) {
        MainView imageView = target.findMainView();
        if (imageView != null) {
            RelativeLayout l = (RelativeLayout)target
                .getActivity().findViewById(R.id.relativelayout1);
            if (l != null) {
                final int w = l.getWidth();
                final int h = l.getHeight();
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)
                    imageView.getLayoutParams();

                if (params != null) {
                    // Example: with a 1080x1920 layout and a fitted size of 1080x1619, the
                    // horizontal margin is 0/2 + 0.5 truncated to 0, and the vertical margin is
                    // 301/2 + 0.5 = 151.0, giving 151; adding 0.5 before the int cast rounds
                    // halves up when the difference is non-negative.
                    Point _new_size = MainView.computeFitSize(w, h);
                    int _margin_w = (int)(((float)(w - _new_size.x) / 2.0f) + 0.5f);
                    int _margin_h = (int)(((float)(h - _new_size.y) / 2.0f) + 0.5f);

                    params.setMargins(
                        _margin_w,
                        _margin_h,
                        _margin_w,
                        _margin_h
                    );
                    imageView.setLayoutParams(params);
                }

                // Runs even when the layout params are null, so the view can become visible
                // without being centred.
                imageView.setVisibility(View.VISIBLE);
            }
        }
    }

    public final void onEditTextKey(KeyEvent k) {
        // Backspace becomes a DeleteBackward event, and every other key is turned into appended
        // text.
        if (k.getKeyCode() == KeyEvent.KEYCODE_DEL) {
            MainView view = this.findMainView();
            if (view != null) {
                view.sendEvent("DeleteBackward");
            }
        }
        else {
            // getUnicodeChar applies the current meta state, so Shift yields the upper-case
            // letter; a key with no character mapping yields 0, which is still sent as a
            // one-character string.
            String key = Character.toString((char)k.getUnicodeChar(k.getMetaState()));
            this.notifyEditText(key);
        }
    }

    /**
     * Sends the same event as the KEYCODE_DEL branch of onEditTextKey, for callers that hold only
     * a fragment reference.
     */
    public static void deleteBackward(GameFragment target) {
        MainView view = target.findMainView();
        if (view != null) {
            view.sendEvent("DeleteBackward");
        }
    }

    public final void notifyEditText(String text) {
        // The native side reads the text under the "text" key; if the MainView is gone, the text
        // is dropped.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("text", text);

        MainView view = this.findMainView();
        if (view != null) {
            view.sendEvent("AppendText", map);
        }
    }
}
