/*
 * Holds the equalizer state: bass boost, virtualizer, scene name and ordered bands. The whole
 * state is persisted as one JSON string in SharedPrefs under "_equalizer_data_". load parses that
 * string into the fields and save writes them back. Both use the keys "bass_boost", "virtual",
 * "scene" and "brand", so a key changed on one side must be changed on the other.
 */
package lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.tool.equalizer;

import android.content.Context;

import com.android.common.storage.SharedPrefs;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bands are kept in insertion order, and getBand indexes into that order. save writes them in the
 * same order, so a reload yields the same indices.
 */
public class EqualizerConfig {

    private int bassBoost;

    private int virtualizer;

    private String scene;

    /**
     * Keyed by band tag. getBand turns this map's iteration order into indices.
     */
    private Map<String, EqualizerBand> bands = new LinkedHashMap<>();

    /**
     * Any exception while parsing becomes EqualizerParseException. When nothing is stored, data is
     * null and parsing fails. Fields and bands set before the failure stay set. Bands already in
     * the map are not cleared, so loading into a filled config merges by tag. Missing numbers read
     * as 0 and a missing scene reads as an empty string.
     */
    public void load(Context context) throws EqualizerParseException {
        String data = SharedPrefs.getInstance().getString(context, "_equalizer_data_", null);
        try {
            JSONObject pre = new JSONObject(data);
            setBassBoost(pre.optInt("bass_boost"));
            setVirtual(pre.optInt("virtual"));
            setScene(pre.optString("scene"));
            // If "brand" is absent, optJSONArray returns null and the length call throws, which
            // the catch turns into the parse exception.
            JSONArray bandArray = pre.optJSONArray("brand");
            for (int i = 0; i < bandArray.length(); i++) {
                JSONObject item = bandArray.optJSONObject(i);
                EqualizerBand band = new EqualizerBand();
                String tag = item.optString("tag");
                band.setTag(tag);
                band.setMax(item.optInt("max"));
                band.setProgress(item.optInt("progress"));
                band.setMinEqualizer(item.optInt("minEqualizer"));
                band.setMaxEqualizer(item.optInt("maxEqualizer"));
                bands.put(tag, band);
            }
        } catch (Exception e) {
            throw new EqualizerParseException("error to parse pre equalizer data");
        }
    }

    public int getBassBoost() {
        return bassBoost;
    }

    public void setBassBoost(int bassBoost) {
        this.bassBoost = bassBoost;
    }

    public int getVirtual() {
        return virtualizer;
    }

    public void setVirtual(int virtual) {
        this.virtualizer = virtual;
    }

    public String getScene() {
        return scene;
    }

    public void setScene(String scene) {
        this.scene = scene;
    }

    /**
     * Indexes by insertion order. For example, with bands tagged "60" then "230", getBand(1)
     * returns the "230" band and getBand(2) returns null instead of throwing. The key array is
     * rebuilt on every call.
     */
    public EqualizerBand getBand(int idx) {
        try {
            Object[] keys = bands.keySet().toArray();

            return bands.get(keys[idx]);
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }

        return null;
    }

    public void addBand(EqualizerBand band) {
        bands.put(band.getTag(), band);
    }

    /**
     * A JSONException is printed and nothing is written. A null scene is left out of the JSON,
     * because org.json's put with null removes the key, so it loads back as an empty string.
     */
    public void save(Context context) {
        try {
            JSONObject pre = new JSONObject();
            pre.put("bass_boost", getBassBoost());
            pre.put("virtual", getVirtual());
            pre.put("scene", getScene());
            JSONArray bandArray = new JSONArray();
            Object[] keys = this.bands.keySet().toArray();
            for(int i = 0; i < keys.length; i++) {
                JSONObject item = new JSONObject();
                EqualizerBand band = this.bands.get(keys[i]);
                item.put("tag", band.getTag());
                item.put("max", band.getMax());
                item.put("progress", band.getProgress());
                item.put("minEqualizer", band.getMinEqualizer());
                item.put("maxEqualizer", band.getMaxEqualizer());
                // Bands are written at positions that follow the map's order, which keeps getBand
                // indices the same after a reload.
                bandArray.put(i, item);
            }
            pre.put("brand", bandArray);
            SharedPrefs.getInstance().put(context, "_equalizer_data_", pre.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
