/*
 * Two-mode prompt dialog in which isPraise picks the header image, body text and both button
 * labels from either a praise set or an update set. Each of the three buttons (cancel, positive
 * and negative) calls the matching listener method when a listener is given, then dismisses the
 * dialog.
 */
package lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.R;

public class SystemDialog extends Dialog {

    private boolean isPraise = false;
    /**
     * May be null, and every button checks it before calling.
     */
    private SystemDialogListener listener = null;
    private TextView positiveButton;
    private TextView negativeButton;

    /**
     * 对话框按钮回调
     */
    public interface SystemDialogListener {
        public void onPositive();

        public void onNegative();

        public void onCancel();
    }

    /**
     * The fields are set before setContentView because it reads isPraise at once to choose the
     * texts and image. With the order reversed, the update set would show regardless of the
     * argument.
     */
    public SystemDialog(@NonNull Context context, boolean isPraise, SystemDialogListener listener) {
        super(context);
        this.isPraise = isPraise;
        this.listener = listener;
        setContentView(R.layout.layout_system_dialog);
    }

    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        // Must come before super.setContentView, because Android refuses window features once
        // content exists.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.setContentView(layoutResID);
        ImageView headerView = findViewById(R.id.header);
        headerView.setImageResource(isPraise ? R.mipmap.icon_praise_header : R.mipmap.icon_update_header);

        findViewById(R.id.button_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel reports onCancel, which is distinct from onNegative, but both close the
                // dialog the same way.
                if (listener != null) {
                    listener.onCancel();
                }
                dismiss();
            }
        });

        TextView bodyView = findViewById(R.id.body);
        bodyView.setText(isPraise ? R.string.system_dialog_praise_body : R.string.system_dialog_update_body);
        positiveButton = findViewById(R.id.positive);
        negativeButton = findViewById(R.id.negative);
        positiveButton.setText(isPraise ? R.string.system_dialog_praise_positive : R.string.system_dialog_update_positive);
        negativeButton.setText(isPraise ? R.string.system_dialog_praise_negative : R.string.system_dialog_update_negative);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onPositive();
                }
                // Dismisses after the callback, so the callback runs while the dialog is still
                // showing.
                dismiss();
            }
        });
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onNegative();
                }
                dismiss();
            }
        });
    }
}
