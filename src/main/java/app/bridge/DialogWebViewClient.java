/*
 * Drives the web view inside WebViewDialogFragment. It shows the dialog's progress bar while a
 * page loads and hides it when the page finishes. On a main-frame load error, or when a page
 * finishes with an empty URL, it dismisses the dialog, reports failure to the listener and shows
 * an alert. Both URL-override overloads pass navigation to handleUrl, which closes the dialog on
 * the back-to-app URL, lets http and https pages load in place, and sends any other scheme to an
 * external activity.
 */
package app.bridge;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import java.util.Locale;

public class DialogWebViewClient extends WebViewClient {

    public final WebViewDialogFragment dialog;

    public DialogWebViewClient(WebViewDialogFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onPageFinished(WebView webview, String url) {
        // An empty or null finished URL is treated as a failed load and reported with code 404. A
        // real URL only hides the spinner.
        if (!"".equals(url) && url != null) {
            super.onPageFinished(webview, url);
            ProgressBar progressBar = this.dialog.progressBar.get();
            if (progressBar != null) {
                progressBar.setVisibility(View.INVISIBLE);
            }
        } else {
            this.dialog.dismissDialog();
            if (this.dialog.listener != null) {
                this.dialog.listener.sendWebViewResult(false, this.dialog.requestUrl);
            }
            showErrorDialog(404);
        }
    }

    /**
     * The alert needs the dialog's activity as its context, so after onDetach clears that field no
     * alert is shown. Code -10 picks a short "could not open the URL" message; any other code
     * produces a network-error message that includes the number.
     */
    public void showErrorDialog(int errorCode) {
        if (this.dialog.activity == null) {
            return;
        }
        String title;
        String message;
        AlertDialog.Builder builder = new AlertDialog.Builder(this.dialog.activity);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        if (errorCode == -10) {
            title = "エラー";
            message = "URLを開けませんでした。";
        } else {
            title = "通信エラー";
            message = String.format(Locale.getDefault(), "通信エラーが発生しました。\n通信環境を確認して下さい。\nエラーコード:%d", Integer.valueOf(errorCode));
        }
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton("OK", new DismissClickListener(this));
        builder.show();
    }

    @Override
    public void onPageStarted(WebView webview, String url, Bitmap favicon) {
        ProgressBar progressBar = this.dialog.progressBar.get();
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onReceivedError(WebView webview, int errorCode, String description, String failingUrl) {
        // onReceivedError(WebView, WebResourceRequest, WebResourceError) is delivered from API 23.
        // This legacy overload therefore acts only below API 23, and newer systems use the
        // request-based overload below.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            this.dialog.dismissDialog();
            if (this.dialog.listener != null) {
                this.dialog.listener.sendWebViewResult(false, this.dialog.requestUrl);
            }
            showErrorDialog(errorCode);
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onReceivedError(WebView webview, WebResourceRequest request, WebResourceError error) {
        // Failures of subresources such as images or scripts are ignored. Only a failure of the
        // main page closes the dialog.
        if (!request.isForMainFrame()) {
            return;
        }
        this.dialog.dismissDialog();
        if (this.dialog.listener != null) {
            this.dialog.listener.sendWebViewResult(false, this.dialog.requestUrl);
        }
        showErrorDialog(error.getErrorCode());
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        Uri url = request.getUrl();
        if (url != null) {
            try {
                // If startActivity finds no app for a non-web scheme, returning false leaves the
                // WebView to attempt the load itself.
                if (handleUrl(view, url.toString())) {
                    return true;
                }
            } catch (ActivityNotFoundException e) {
                return false;
            }
        }
        return super.shouldOverrideUrlLoading(view, request);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        try {
            if (handleUrl(view, url)) {
                return true;
            }
        } catch (ActivityNotFoundException e) {
            return false;
        }
        return super.shouldOverrideUrlLoading(view, url);
    }

    public final boolean handleUrl(WebView view, String url) {
        // The page navigates to this scheme to close the dialog
        if ("com.example.app-a://back_to_app".equals(url)) {
            this.dialog.stopWebLoading();
            this.dialog.dismissDialog();
            if (this.dialog.listener != null) {
                this.dialog.listener.sendWebViewResult(true, this.dialog.requestUrl);
            }
            return true;
        } else if (url.startsWith("http:") || url.startsWith("https:")) {
            return false;
        } else {
            // Any other scheme, such as mailto: or a custom app scheme, is opened by whichever
            // activity claims it. If no activity does, startActivity throws
            // ActivityNotFoundException, which both callers catch.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            Context context = view.getContext();
            context.startActivity(intent);
            return true;
        }
    }
}
