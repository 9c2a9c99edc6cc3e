/*
 * Shows a web page in a centred dialog and reports to the hosting activity when the page is closed
 * or fails to load. onCreateDialog sizes the window, takes the web view, progress bar and close
 * button from the layout, and loads the URL given in the arguments. It also installs
 * DialogWebViewClient and CloseButtonListener, which call back into dismissDialog, stopWebLoading
 * and the listener field. The close button, the back-to-app URL and cancellation report success
 * with requestUrl, while load errors report failure. The activity and listener are captured in
 * onAttach and cleared in onDetach.
 */
package app.bridge;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import com.square_enix.android_googleplay.cbtdeepinsanity.R;

import java.lang.ref.WeakReference;

public class WebViewDialogFragment extends DialogFragment {
    /**
     * Sent back with every result. Nothing in this class assigns it, so it stays null unless the
     * creator sets it.
     */
    public String requestUrl;
    /**
     * The views are held through weak references. stopWebLoading and onCreateDialog call get() on
     * webView and closeButton, so those references must be set by the time they run.
     */
    public WeakReference<ImageButton> closeButton = null;
    public WeakReference<WebView> webView = null;
    public WeakReference<ProgressBar> progressBar = null;
    public Activity activity = null;
    public NativeCallback listener = null;

    @Override // android.app.DialogFragment, android.app.Fragment
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // onAttach(Context) only exists from API 23, so older systems capture the activity and
        // listener here. Newer systems do it in the Context overload.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
            if (activity instanceof Activity) {
                this.activity = activity;
            }
            if (activity instanceof NativeCallback) {
                this.listener = (NativeCallback) activity;
            }
        }
    }

    @Override // android.app.DialogFragment, android.app.Fragment
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            this.activity = (Activity) context;
        }
        if (context instanceof NativeCallback) {
            this.listener = (NativeCallback) context;
        }
    }

    /**
     * Does nothing when the fragment has no dialog, so several close paths can each call it.
     */
    public void dismissDialog() {
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.hide();
            dialog.dismiss();
        }
    }

    public void stopWebLoading() {
        WebView view = this.webView.get();
        if (view != null) {
            view.stopLoading();
        }
    }

    @Override // android.app.DialogFragment, android.content.DialogInterface.OnCancelListener
    public void onCancel(DialogInterface dialogInterface) {
        // A cancel is treated as a normal close and reports true, the same as the close button.
        super.onCancel(dialogInterface);
        stopWebLoading();
        dismissDialog();
        if (this.listener != null) {
            this.listener.sendWebViewResult(true, this.requestUrl);
        }
    }


    @Override // android.app.DialogFragment
    @SuppressLint({"SetJavaScriptEnabled"})
    public Dialog onCreateDialog(Bundle bundle) {
        DisplayMetrics displayMetrics;
        float screenWidth;
        float screenHeight;
        // The arguments must hold url. A method of POST with non-null send_data switches to
        // postUrl; anything else loads the URL with a plain GET.
        String method = getArguments().getString("method");
        String sendData = getArguments().getString("send_data");
        String url = getArguments().getString("url");
        Dialog newDialog = super.onCreateDialog(bundle);
        Window window = newDialog.getWindow();
        // Without a window nothing can be sized, so no dialog is returned.
        if (window == null) {
            return null;
        }
        // requestWindowFeature must come before setContentView, which is why these two lines are
        // in this order.
        newDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        newDialog.setContentView(R.layout.webview_dialog);
        // Touches outside the dialog do not cancel it.
        newDialog.setCanceledOnTouchOutside(false);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        displayMetrics = getResources().getDisplayMetrics();
        float screenWidthPixel = (float) displayMetrics.widthPixels;
        float screenHeightPixel = (float) displayMetrics.heightPixels;
        // Each side loses a margin of one eighteenth of the screen dimension.
        float marginWidth = screenWidthPixel / 18.0f;
        float marginHeight = screenHeightPixel / 18.0f;
        float innerScreenWidth = screenWidthPixel - (marginWidth * 2.0f);
        float innerScreenHeight = screenHeightPixel - (marginHeight * 2.0f);
        // Wide screens get a 16:9 width; the height always fills the inner area
        float aspectRatio = 0.5625f * innerScreenWidth;
        if (aspectRatio < innerScreenHeight) {
            screenWidth = innerScreenWidth;
        } else {
            screenWidth = 1.777777f * innerScreenHeight;
        }
        screenHeight = innerScreenHeight;
        layoutParams.width = (int) screenWidth;
        layoutParams.height = (int) screenHeight;
        window.setAttributes(layoutParams);
        newDialog.setOnKeyListener(new BackKeyListener(this));


        // Views are looked up on the dialog after setContentView. A missing view, or one of the
        // wrong type, leaves its reference unchanged.
        View webViewView = newDialog.findViewById(R.id.webView1);
        if (webViewView != null && (webViewView instanceof WebView)) {
            this.webView = new WeakReference<>((WebView) webViewView);
        }
        View progressBarView = newDialog.findViewById(R.id.progressBar1);
        if (progressBarView != null && (progressBarView instanceof ProgressBar)) {
            this.progressBar = new WeakReference<>((ProgressBar) progressBarView);
        }
        View buttonView = newDialog.findViewById(R.id.button1);
        if (buttonView != null && (buttonView instanceof ImageButton)) {
            this.closeButton = new WeakReference<>((ImageButton) buttonView);
        }

        // The layout must supply webView1 as a WebView, because otherwise webView is still null at
        // this point.
        WebView web_view = this.webView.get();
        if (web_view != null) {
            web_view.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
            web_view.getSettings().setJavaScriptEnabled(true);

            if ("POST".equals(method) && sendData != null) {
                // The POST body is the bytes of send_data in the platform default charset.
                web_view.postUrl(url, sendData.getBytes());
            } else {
                web_view.loadUrl(url);
            }
            web_view.setVisibility(View.VISIBLE);
            web_view.setWebViewClient(new DialogWebViewClient(this));
        }


        // A NullPointerException here, for example when closeButton was never set, is logged
        // instead of aborting dialog creation.
        try {
            ImageButton button = closeButton.get();
            if (button != null) {
                button.setOnClickListener(new CloseButtonListener(this));
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        return newDialog;
    }


    @Override // android.app.Fragment
    public void onDetach() {
        super.onDetach();
        // With these cleared, DialogWebViewClient, CloseButtonListener and onCancel skip the
        // listener result, and no error alert is shown after detach.
        this.activity = null;
        this.listener = null;
    }
}
