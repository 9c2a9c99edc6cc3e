/*
 * Shows a top-aligned text-entry dialog and returns the entered text to the activity.
 * onCreateDialog reads the "text", "length", "lines" and "mode" arguments and configures the
 * layout's EditTextEx. It then attaches key, editor-action, pre-IME and confirm-button listeners,
 * each built with this fragment. Those listeners drive submit and close: EditorActionListener
 * calls submit then close, and PreImeKeyListener calls close alone. submit trims the text, cuts it
 * to maxLength and passes it to MainActivity.sendEvent.
 */
package app.bridge;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;

import com.square_enix.android_googleplay.cbtdeepinsanity.R;

import java.lang.ref.WeakReference;

import jp.co.mellenex.abyss.EditTextEx;
import jp.co.mellenex.abyss.MainActivity;

/**
 * 入力ダイアログです。
 */
public class InputDialogFragment extends DialogFragment
{
    /**
     * 入力制限数です
     */
    public int  maxLength;
    /**
     * Both references are set in onCreateDialog, and only when the layout's views have the
     * expected types.
     */
    public WeakReference<EditTextEx>   editText = null;
    public WeakReference<Button>       confirmButton = null;

    /**
     * ダイアログを閉じます。
     */
    public void close(){
        // Does nothing when no dialog exists. Otherwise it hides and then dismisses the dialog.
        Dialog dialog = getDialog();
        if( dialog != null ){
            dialog.hide();
            dialog.dismiss();
        }
    }

    /**
     * 入力値を決定します。
     */
    public void submit(){

        // Sends nothing when the dialog is missing or not showing, or when the text field is gone.
        // This is why close must not run before submit.
        Dialog dialog = getDialog();
        if( dialog == null ){
            return;
        }
        if( !dialog.isShowing() ){
            return;
        }

        EditText editText = this.editText.get();
        if( editText == null ){
            return;
        }

        String input = editText.getText().toString().trim();
        // maxLength counts chars after trimming: with maxLength 5, "  abcdefg " trims to "abcdefg"
        // and is sent as "abcde".
        if( input.length() > maxLength ){
            input = input.substring(0, maxLength);
        }

        // The hosting activity must be a MainActivity or the cast throws. The text goes out as
        // sendEvent's second argument, with an empty first argument.
        MainActivity subactivity = (MainActivity) getActivity();
        subactivity.sendEvent("", input);
    }

    /**
     * 入力状態です。
     */
    public enum InputMode {
        // 通常入力です
        NORMAL ,
        // 数値です
        NUMBER ,
        // パスワード入力です
        PASSWORD ,
    };
    /**
     * 作成時の状態を取得します。
     *
     * @param savedInstanceState  Bundle
     */
    @Override
    public void onCreate(Bundle  savedInstanceState){
        super.onCreate(savedInstanceState);

        // A fragment recreated with saved state dismisses itself at once, so it is never rebuilt
        // with stale arguments.
        if( savedInstanceState != null )    {
            dismiss();
        }	// 回転処理を行わせない
    }

    /**
     * 消去時の処理です。
     */
    @Override
    public void onDestroy(){
        super.onDestroy();
    }

    /**
     * 表示の消去時の処理です。
     */
    @Override
    public void onDestroyView(){
        super.onDestroyView();
    }

    /**
     * デタッチ時の処理です。
     */
    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * ダイアログ作成時の処理です。
     *
     * @param savedInstanceState  Bundle
     * @return Dialog
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        String  initialText = getArguments().getString("text");

        int     length      = getArguments().getInt("length");
        int     lines       = getArguments().getInt("lines");
        int     mode        = getArguments().getInt("mode");

        // "mode" is an InputMode ordinal: 0 is NORMAL, 1 is NUMBER and 2 is PASSWORD. Any other
        // value makes values()[mode] throw ArrayIndexOutOfBoundsException.
        InputMode nativemode = InputMode.values()[mode];
        int editType;
        switch(nativemode){
            case NORMAL:
                editType = InputType.TYPE_CLASS_TEXT;
                break;
            case NUMBER:
                editType = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
                break;
            case PASSWORD:
                editType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
                        | InputType.TYPE_TEXT_VARIATION_PASSWORD;
                break;
            default:
                editType = 0;
                break;
        }

        // maxLength keeps the requested length, while the field's own limit is 8 chars larger.
        // With length 20, the field accepts 28 chars and submit trims the result back to 20.
        int pixel = 8;
        maxLength = length;
        length       += pixel;

        if( lines < (maxLength / 32 + 1 ) ) {
            lines = (maxLength / 32 + 1);
        }

        //	テキストエディットに表示する内容の作成
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        // タイトルを非表示にする
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.input_edittext);

        // 画面外タッチで閉じない
        dialog.setCanceledOnTouchOutside(false);
        // 位置
        dialog.getWindow().setGravity(Gravity.TOP);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        // Offsets the window 30 px down from the top gravity edge.
        lp.y = 30;
        dialog.getWindow().setAttributes(lp);
        // 幅
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        // ソフトウェアキーボードを常に表示する
        dialog.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        View editView = dialog.findViewById(R.id.editText1);
        if( editView != null && editView instanceof  EditTextEx ) {
            // The layout must supply an EditTextEx with this id, or the reference stays null.
            editText =new WeakReference<EditTextEx>((EditTextEx)editView);
        }
        View buttonView = dialog.findViewById(R.id.button1);
        if( buttonView != null && buttonView instanceof Button) {
            confirmButton = new WeakReference<Button>((Button)buttonView);
        }

        // テキストエディット
        EditTextEx editText = this.editText.get();
        if( editText != null ) {
            if (length > 0) {
                editText.setMaxLength(length);
            }
            // Single-line mode applies only when exactly one line remains after the raise above.
            editText.setSingleLine(lines == 1 ? true : false);
            if (lines > 0) {
                editText.setMaxLines(lines);
            }

            // The Done action requested here is one that EditorActionListener treats as
            // submit-and-close.
            editText.setImeOptions(EditorInfo.IME_FLAG_NO_FULLSCREEN | EditorInfo.IME_ACTION_DONE);

            // A 0 type leaves the layout's own input type in place.
            if (editType != 0) {
                editText.setInputType(editType);
            }

            // テキストを設定します
            editText.setText(initialText);
            // カーソルを最後へ移動させます
            editText.setSelection(initialText.length());

            editText.requestFocus();

            //	エンターキーを押したときのテキストの確定と終了
            editText.setOnKeyListener(new EnterKeyListener(this));

            // Enter と 実行と 終了
            editText.setOnEditorActionListener(new EditorActionListener(this));

            //	バックキーを押したときの終了
            editText.setOnKeyPreImeListener(new PreImeKeyListener(this));
        }

        // 確定ボタンを押したときのテキストの確定と終了
        Button button = confirmButton.get();
        if( button != null ) {
            button.setOnClickListener(new ConfirmClickListener(this));
        }

        return dialog;
    }

    /**
     * コンストラクタ
     */
    public InputDialogFragment(){
        super();
    }
}
