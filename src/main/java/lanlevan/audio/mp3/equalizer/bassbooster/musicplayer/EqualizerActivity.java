/*
 * Lets the user edit the player's audio effects. It offers a bass boost dial, a virtualizer dial,
 * up to five equalizer band sliders, a row of the equalizer's presets, and one switch that turns
 * all three effects on or off. onCreate fills the controls from the device equalizer or from a
 * saved EqualizerConfig, builds the preset row, and only then attaches the dial listeners. Dial
 * moves, slider changes and preset clicks go to PlayerManager at once and are mirrored into
 * equalizerStore, which is saved in onDestroy. The on/off flag lives in SharedPrefs and drives
 * every control's checked state.
 */
package lanlevan.audio.mp3.equalizer.bassbooster.musicplayer;

import android.media.audiofx.Equalizer;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.common.storage.SharedPrefs;

import lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.application.App;
import lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.base.BaseActivity;
import lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.player.PlayerManager;
import lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.tool.equalizer.EqualizerBand;
import lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.tool.equalizer.EqualizerConfig;
import lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.tool.equalizer.EqualizerParseException;
import lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.view.equalizerSeekbar.CustomEqualizerSeekBar;
import lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.view.equalizerSeekbar.CustomEqualizerSeekBarListener;
import lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.view.croller.Croller;

public class EqualizerActivity extends BaseActivity implements
        View.OnClickListener {
    // boolean
    private boolean enabled = false;
    // view
    private ImageView equalizerSwitch;
    // bassbooster
    private Croller bassBoostCroller;
    private TextView bassBoostText;
    // virtualizer
    private Croller virtualizerCroller;
    private TextView virtualizerText;
    // scene
    private LinearLayout sceneContainer;
    // band 1
    private TextView firstBandTag;
    private CustomEqualizerSeekBar firstBandSeekBar;
    // band 2
    private TextView secondBandTag;
    private CustomEqualizerSeekBar secondBandSeekBar;
    // band 3
    private TextView thirdBandTag;
    private CustomEqualizerSeekBar thirdBandSeekBar;
    // band 4
    private TextView fourthBandTag;
    private CustomEqualizerSeekBar fourthBandSeekBar;
    // band 5
    private TextView fifthBandTag;
    private CustomEqualizerSeekBar fifthBandSeekBar;
    // equalizer store
    private EqualizerConfig equalizerStore = null;
    // selected scene
    private int selectedScene = -1;

    @Override
    public void initViews() {
        super.initViews();

        equalizerSwitch = findViewById(R.id.equalizer_switch);
        bassBoostCroller = findViewById(R.id.equalizer_croller_boost);
        bassBoostText = findViewById(R.id.bassBoostPercent);
        virtualizerCroller = findViewById(R.id.equalizer_croller_virtual);
        virtualizerText = findViewById(R.id.virtualMachinePercent);
        sceneContainer = findViewById(R.id.layoutSceneContainer);
        firstBandTag = findViewById(R.id.equalizer_first_brand_tag);
        firstBandSeekBar = findViewById(R.id.equalizer_first_brand_seeekbar);
        secondBandTag = findViewById(R.id.equalizer_second_brand_tag);
        secondBandSeekBar = findViewById(R.id.equalizer_second_brand_seeekbar);
        thirdBandTag = findViewById(R.id.equalizer_third_brand_tag);
        thirdBandSeekBar = findViewById(R.id.equalizer_third_brand_seeekbar);
        fourthBandTag = findViewById(R.id.equalizer_fourth_brand_tag);
        fourthBandSeekBar = findViewById(R.id.equalizer_fourth_brand_seeekbar);
        fifthBandTag = findViewById(R.id.equalizer_fifth_brand_tag);
        fifthBandSeekBar = findViewById(R.id.equalizer_fifth_brand_seeekbar);
    }

    @Override
    public void initListeners() {
        super.initListeners();

        bassBoostCroller.setOnProgressChangedListener(new Croller.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(int progress) {
                // Maps dial progress to an effect strength, with 14 as the top step. Progress 7
                // gives 7000 / 14.0 = 500 and progress 14 gives 1000. Progress 1 counts as off and
                // gives 0, which matches the "0%" from formatPercent. The short cast truncates, so
                // progress 3 gives 214.
                short strength = (short) ((progress == 1 ? 0 : (progress * 1000) / 14.0f));

                PlayerManager.getInstance().setBassBoostStrength(strength);

                if (equalizerStore != null) {
                    equalizerStore.setBassBoost(progress);
                }

                bassBoostText.setText(formatPercent(progress, 14));
            }
        });

        virtualizerCroller.setOnProgressChangedListener(new Croller.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(int progress) {
                // Same mapping as the bass boost dial. The store keeps the raw progress, not the
                // strength.
                short strength = (short) ((progress == 1 ? 0 : (progress * 1000) / 14.0f));

                PlayerManager.getInstance().setVirtualizerStrength(strength);

                if (equalizerStore != null) {
                    equalizerStore.setVirtual(progress);
                }

                virtualizerText.setText(formatPercent(progress, 14));
            }
        });

        equalizerSwitch.setOnClickListener(this);
    }

    // load bands
    private void loadSavedBands() {
        // onCreate runs this before initListeners, so no dial listener is attached yet and the
        // setProgress calls below only move the dials. If load throws EqualizerParseException, the
        // stack trace is printed and every control keeps its layout state.
        try {
            equalizerStore.load(App.getInstance());

            bassBoostCroller.setProgress(equalizerStore.getBassBoost());
            bassBoostText.setText(formatPercent(equalizerStore.getBassBoost(), 14));

            virtualizerCroller.setProgress(equalizerStore.getVirtual());
            virtualizerText.setText(formatPercent(equalizerStore.getVirtual(), 14));

            // Only bands 0 to 4 have sliders. A null band from getBand is skipped by
            // bindBandView.
            for (int i = 0; i < 5; i++) {
                EqualizerBand band = equalizerStore.getBand(i);
                switch (i) {
                    case 0: {
                        bindBandView(band, 0, firstBandTag, firstBandSeekBar);
                    }
                    break;

                    case 1: {
                        bindBandView(band, 1, secondBandTag, secondBandSeekBar);
                    }
                    break;

                    case 2: {
                        bindBandView(band, 2, thirdBandTag, thirdBandSeekBar);
                    }
                    break;
                    case 3: {
                        bindBandView(band, 3, fourthBandTag, fourthBandSeekBar);
                    }
                    break;
                    case 4: {
                        bindBandView(band, 4, fifthBandTag, fifthBandSeekBar);
                    }
                    break;

                    default:
                        break;
                }
            }
        } catch (EqualizerParseException e) {
            e.printStackTrace();
        }
    }

    // bind band
    private void bindBandView(final EqualizerBand band, final int index, final TextView tag,
                              final CustomEqualizerSeekBar seekbar) {
        // Used by both the saved path and the device path. Max and progress are set before the
        // listener, so that listener never sees the starting position. Each call replaces the
        // slider's listener, so after a preset reload only the newest band object is wired to it.
        if (null == band) return;

        tag.setText(band.getTag());
        seekbar.setMax(band.getMax());
        seekbar.setProgress(band.getProgress());
        seekbar.setOnCustomEqualizerSeekBarListener(new CustomEqualizerSeekBarListener() {
            @Override
            public void onDragStart() {

            }

            @Override
            public void onProgressSet(int progress) {

            }

            @Override
            public void onProgressChanged(int progress) {

                if (null != equalizerStore) {
                    band.setProgress(progress);
                    equalizerStore.addBand(band);
                }

                // The player takes absolute levels in millibels, so the slider offset is shifted
                // back by the band minimum. With a minimum of -1500, progress 1500 sends 0 and
                // progress 3000 sends 1500. This happens even when there is no store.
                PlayerManager.getInstance().setBandLevel((short) index, (short) (band.getMinEqualizer() + progress));
            }

            @Override
            public void onDragEnd(int progress) {
                // Drag end only records the final position in the store; only onProgressChanged
                // sends a level to the player.
                if (null != equalizerStore) {
                    band.setProgress(progress);
                    equalizerStore.addBand(band);
                }
            }
        });
    }

    // format to percent
    private String formatPercent(int progress, int max) {
        // Progress 1 counts as zero; otherwise the share of max is truncated. For example, 7 of 14
        // gives 50% and 2 of 14 gives 14%.
        return progress == 1 ? "0%" : ((int) ((progress * 1.0f / max) * 100)) + "%";
    }

    // set checked state
    private void applyCheckedState() {
        // Pushes the one enabled flag to both dials and all five sliders; the player's effects are
        // switched separately in onClick.
        bassBoostCroller.setCheckedState(enabled);
        virtualizerCroller.setCheckedState(enabled);
        firstBandSeekBar.setCheckedState(enabled);
        secondBandSeekBar.setCheckedState(enabled);
        thirdBandSeekBar.setCheckedState(enabled);
        fourthBandSeekBar.setCheckedState(enabled);
        fifthBandSeekBar.setCheckedState(enabled);
    }

    // load device bands
    private void loadDeviceBands() {
        // Rebuilds the band sliders from the live equalizer's current levels, or does nothing when
        // there is none. Called from onCreate when nothing is saved, and after each preset click
        // so the sliders show that preset's levels.
        Equalizer equalizer = PlayerManager.getInstance().getEqualizer();

        if (null == equalizer) return;

        short[] bandLevelRange = equalizer.getBandLevelRange();
        short minLevel = bandLevelRange[0];
        short maxLevel = bandLevelRange[1];
        short bands = equalizer.getNumberOfBands();


        // Only bands 0 to 4 have sliders. Extra device bands are ignored, and with fewer bands the
        // remaining sliders stay untouched.
        for (short i = 0; i < bands; i++) {
            // center
            int centerFreq = equalizer.getCenterFreq(i) / 1000;
            // level
            short level = equalizer.getBandLevel(i);
            // setup
            if (i == 0) {
                // getCenterFreq reports milliHertz, so the integer division above gives Hz for the
                // label.
                setupBand(i, minLevel, maxLevel, level, formatFrequency(centerFreq), firstBandTag, firstBandSeekBar);
            } else if (i == 1) {
                setupBand(i, minLevel, maxLevel, level, formatFrequency(centerFreq), secondBandTag, secondBandSeekBar);
            } else if (i == 2) {
                setupBand(i, minLevel, maxLevel, level, formatFrequency(centerFreq), thirdBandTag, thirdBandSeekBar);
            } else if (i == 3) {
                setupBand(i, minLevel, maxLevel, level, formatFrequency(centerFreq), fourthBandTag, fourthBandSeekBar);
            } else if (i == 4) {
                setupBand(i, minLevel, maxLevel, level, formatFrequency(centerFreq), fifthBandTag, fifthBandSeekBar);
            }
        }
    }

    // setup band
    private void setupBand(final int index, short min, short max, int level, String title,
                           TextView tag, final CustomEqualizerSeekBar seekbar) {
        EqualizerBand band = new EqualizerBand();
        // The slider runs from 0 to max - min, so a -1500..1500 range gives a slider max of 3000.
        band.setMinEqualizer(min);
        band.setMaxEqualizer(max);
        band.setMax(max - min);
        // Turns the absolute level into a slider offset. With min -1500 and max 1500, level 300
        // gives 1800, level 0 gives 1500 and level -300 gives 1200.
        band.setProgress((level >= 0) ? (level - min) : level + max);
        band.setTag(title);

        // bind event
        bindBandView(band, index, tag, seekbar);

        // Every band given a slider is also put in the store, so onDestroy saves it even if it is
        // never touched.
        if (null != equalizerStore) equalizerStore.addBand(band);
    }

    // format frequency
    private String formatFrequency(float frequency) {
        // The argument is a float, so labels carry a decimal: 60 gives "60.0Hz" and 3600 gives
        // "3.6KHz".
        return (frequency >= 1000 ? (frequency / 1000) + "KHz" : frequency + "Hz");
    }

    // build scenes
    private void buildScenes() {
        Equalizer equalizer = PlayerManager.getInstance().getEqualizer();

        if (null == equalizer) return;

        // Tags are added in preset order, so child i of sceneContainer is preset i as long as the
        // container holds only these tags. highlightScene depends on that.
        for (short i = 0; i < equalizer.getNumberOfPresets(); i++) {

            final String presetName = equalizer.getPresetName(i);

            final TextView tag = (TextView) LayoutInflater.from(this).inflate(R.layout.layout_equalizer_scene_item, null);

            tag.setText(presetName);
            tag.setBackgroundResource(R.drawable.icon_equalizer_scene_unselected);

            // add to container
            sceneContainer.addView(tag);

            // lookup exists
            if (null != equalizerStore && presetName.toLowerCase().equals(equalizerStore.getScene())) {

                // The stored scene is lowercased, which is why the preset name is lowercased
                // before comparing. A match always gets the selected background, but its selected
                // state is set only while the switch is on.
                if (enabled) {
                    tag.setSelected(true);
                } else {
                    tag.setSelected(false);
                }
                tag.setBackgroundResource(R.drawable.icon_equalizer_scene_selected);
                selectedScene = i;

            }
            final short scene = i;
            // add click listen
            tag.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Applies the preset on the player and stores its lowercased name. Then it
                    // reloads the device bands so the sliders show the levels the preset set.
                    selectedScene = scene;
                    highlightScene(scene);
                    PlayerManager.getInstance().setEqualizerPreset(scene);

                    if (equalizerStore != null)
                        equalizerStore.setScene(presetName.toLowerCase());

                    loadDeviceBands();
                }
            });
        }
    }

    private void highlightScene(int checkedIndex) {
        // The checked index gets the selected background, with its selected state following the
        // enabled flag. Every other tag is reset; with -1, all tags are reset.
        for (int i = 0; i < sceneContainer.getChildCount(); i++) {
            // tag
            TextView tag = (TextView) sceneContainer.getChildAt(i);

            if (i == checkedIndex) {
                if (enabled) {
                    tag.setSelected(true);
                } else {
                    tag.setSelected(false);
                }
                tag.setBackgroundResource(R.drawable.icon_equalizer_scene_selected);
            } else {
                tag.setSelected(false);
                tag.setBackgroundResource(R.drawable.icon_equalizer_scene_unselected);
            }
        }
    }

    // on create
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_equalizer);

        // read application config
        enabled = SharedPrefs.getInstance().getBoolean(this, "_equalizer_switch_", false);

        // create storage
        equalizerStore = new EqualizerConfig();

        // bind view
        initViews();

        // The saved path is taken whenever any string exists under this key. Both paths need the
        // store created above.
        if (null == SharedPrefs.getInstance().getString(this, "_equalizer_data_", null)) {
            loadDeviceBands();
        } else {
            loadSavedBands();
        }

        // build scenes
        buildScenes();

        // set state
        equalizerSwitch.setSelected(enabled);

        // bind event
        initListeners();

        // apply checked state
        applyCheckedState();
    }

    @Override
    protected void onDestroy() {
        // Dial, slider and preset changes on this screen are persisted only here.
        if (equalizerStore != null)
            equalizerStore.save(App.getInstance());

        super.onDestroy();
    }

    // click listen
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.equalizer_switch: {
                // Flips the equalizer, bass boost and virtualizer on the player. Persists the flag
                // under the same key read in onCreate, then refreshes the preset highlight.
                enabled = !enabled;
                equalizerSwitch.setSelected(enabled);

                // apply checked state
                applyCheckedState();

                PlayerManager.getInstance().setEqualizerEnabled(enabled);
                PlayerManager.getInstance().setBassBoostEnabled(enabled);
                PlayerManager.getInstance().setVirtualizerEnabled(enabled);

                SharedPrefs.getInstance().put(App.getInstance(), "_equalizer_switch_", enabled);
                // If no preset was ever matched or clicked, selectedScene is -1 and this clears
                // every tag.
                highlightScene(selectedScene);
            }
            break;

            default:
                break;
        }
    }
}
