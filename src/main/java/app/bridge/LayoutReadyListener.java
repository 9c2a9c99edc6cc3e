/*
 * One-shot global-layout listener: once layout settles, it centers the main view, marks the layout
 * listener as added on the fragment, then unregisters itself. The fragment must still be attached,
 * since the activity is looked up to find the layout.
 */
package app.bridge;

import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.square_enix.android_googleplay.cbtdeepinsanity.R;

/**
 * 画面のレイアウトなどが確定します。
 */
public class LayoutReadyListener implements ViewTreeObserver.OnGlobalLayoutListener {

    public final GameFragment host;

    public void onGlobalLayout() {

        // レイアウトの確定後、メインレイアウトは中央に配置します
        GameFragment.centerMainView(host);

        // フラグを設定します
        GameFragment.setLayoutListenerAdded(host, true);
        // リスナを削除します
        final RelativeLayout layout = (RelativeLayout)
                host.getActivity().findViewById(R.id.relativelayout1);
        // If relativelayout1 is not found, the listener stays registered and repeats all three
        // steps on the next layout pass.
        if( layout != null ) {
            ViewTreeObserver observer = layout.getViewTreeObserver();
            // Removal uses the same observer the layout exposes, so this call only works if the
            // listener was registered there.
            observer.removeOnGlobalLayoutListener(this);
        }
    }

    /**
     * コンストラクタです。
     *
     * @param host　フラグメント
     */
    public LayoutReadyListener(GameFragment host) {
        super();
        this.host = host;
    }

}
