/*
 * Sleep-timer dialog in which the user picks a preset length (off, 10, 20, 30 or 60 minutes) or
 * types one, and toggles an extra-action flag. Saved choices are read from SharedPrefs when the
 * layout is set. The flag is saved on each toggle. The preset label is saved only on the positive
 * button, which also passes the length in milliseconds to SleepTimer and starts it. minutes holds
 * the length actually used, while selectedMinutes holds the preset label that gets stored.
 */
package lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;

import com.android.common.storage.SharedPrefs;

import lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.R;
import lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.tool.SleepTimer;

public class TimerDialog extends Dialog {

    private ImageView notOpenTag;
    private ImageView tag10;
    private ImageView tag20;
    private ImageView tag30;
    private ImageView tag60;
    private ImageView extraActionTag;
    private EditText minutesInput;

    /**
     * Length in minutes that the positive button uses. It is set by preset taps and by valid typed
     * input, whichever came last.
     */
    private int minutes = 0;
    private boolean extraAction = false;

    /**
     * Preset label saved under _tag_timer_. Typed input never changes it, so a typed length is
     * used once but not stored.
     */
    private String selectedMinutes = "0";
    private TextWatcher minutesWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Blank or non-numeric text makes Integer.valueOf throw, and the catch leaves minutes
            // at its previous value.
            try {
                if (s != null && !s.equals("")) {
                    int value = Integer.valueOf(s.toString());
                    // Clamps to 0–720 minutes (12 hours). setText re-enters this watcher with the
                    // clamped text: typing 900 rewrites the field to 720, and both passes leave
                    // minutes at 720.
                    if (value < 0) {
                        value = 0;
                        minutesInput.setText(0 + "");
                    } else if (value > 720) {
                        value = 720;
                        minutesInput.setText(720 + "");
                    }
                    minutes = value;
                }
            } catch (NumberFormatException e) {

            }
        }
    };

    public TimerDialog(@NonNull Context context) {
        super(context);
        setContentView(R.layout.layout_timer_dialog);
    }

    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.setContentView(layoutResID);
        notOpenTag = findViewById(R.id.tagNotOpen);
        tag10 = findViewById(R.id.tagMinutes_10);
        tag20 = findViewById(R.id.tagMinutes_20);
        tag30 = findViewById(R.id.tagMinutes_30);
        tag60 = findViewById(R.id.tagMinutes_60);
        minutesInput = findViewById(R.id.editText);
        extraActionTag = findViewById(R.id.tagExtraAction);
        loadSettings();
        bindListeners();
    }

    private void loadSettings() {
        // Missing values fall back to "0", and selectMinutes treats unknown labels the same way,
        // as timer off.
        String minutes = SharedPrefs.getInstance().getString(getContext().getApplicationContext(), "_tag_timer_", "0");
        selectedMinutes = minutes;
        selectMinutes(minutes);
        // The extra action defaults to on when nothing has been saved.
        extraAction = SharedPrefs.getInstance().getBoolean(getContext().getApplicationContext(), "_tag_timer_extra_action_", true);
        updateExtraActionState();
    }

    /**
     * Hides all five check marks, then shows exactly one. Any label other than the four presets
     * maps to 0 and the "not open" mark.
     */
    private void selectMinutes(String minutes) {
        notOpenTag.setVisibility(View.GONE);
        tag10.setVisibility(View.GONE);
        tag20.setVisibility(View.GONE);
        tag30.setVisibility(View.GONE);
        tag60.setVisibility(View.GONE);
        if (minutes.equals("0")) {
            this.minutes = 0;
            notOpenTag.setVisibility(View.VISIBLE);
        } else if (minutes.equals("10")) {
            this.minutes = 10;
            tag10.setVisibility(View.VISIBLE);
        } else if (minutes.equals("20")) {
            this.minutes = 20;
            tag20.setVisibility(View.VISIBLE);
        } else if (minutes.equals("30")) {
            this.minutes = 30;
            tag30.setVisibility(View.VISIBLE);
        } else if (minutes.equals("60")) {
            this.minutes = 60;
            tag60.setVisibility(View.VISIBLE);
        } else {
            this.minutes = 0;
            notOpenTag.setVisibility(View.VISIBLE);
        }
    }

    private void updateExtraActionState() {
        extraActionTag.setSelected(extraAction);
    }

    private void bindListeners() {
        extraActionTag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saved immediately, unlike the minutes, so a toggle sticks even if the dialog is
                // cancelled.
                extraAction = !extraAction;
                updateExtraActionState();
                SharedPrefs.getInstance().put(getContext().getApplicationContext(), "_tag_timer_extra_action_", extraAction);
            }
        });
        findViewById(R.id.layoutNotOpen).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedMinutes = "0";
                selectMinutes(selectedMinutes);
            }
        });
        findViewById(R.id.layoutMinutes_10).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedMinutes = "10";
                selectMinutes(selectedMinutes);
            }
        });
        findViewById(R.id.layoutMinutes_20).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedMinutes = "20";
                selectMinutes(selectedMinutes);
            }
        });
        findViewById(R.id.layoutMinutes_30).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedMinutes = "30";
                selectMinutes(selectedMinutes);
            }
        });
        findViewById(R.id.layoutMinutes_60).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedMinutes = "60";
                selectMinutes(selectedMinutes);
            }
        });
        findViewById(R.id.negative).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        findViewById(R.id.positive).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 保存设置
                SharedPrefs.getInstance().put(getContext().getApplicationContext(), "_tag_timer_", selectedMinutes);
                // Converts minutes to milliseconds: 30 gives 30 × 60 × 1000 = 1,800,000, and the
                // 720 cap gives 43,200,000, well inside int range. A length of 0 is still passed,
                // and start is still called.
                SleepTimer.getInstance().setTimerDuration(minutes * 60 * 1000);
                SleepTimer.getInstance().start();
                dismiss();
            }
        });
        // 更改分钟
        minutesInput.addTextChangedListener(minutesWatcher);
    }

    @Override
    public void dismiss() {
        // Detaches the watcher before closing so later text events no longer change minutes. The
        // step is skipped if the input view was not found.
        if (minutesInput != null && minutesWatcher != null) {
            minutesInput.removeTextChangedListener(minutesWatcher);
        }
        super.dismiss();
    }
}
