package lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.tool.equalizer;

import android.content.Context;

import com.android.common.storage.SharedPrefs;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bands are kept in insertion order, and getBrand indexes into that order. save writes them in the
 * same order, so a reload yields the same indices.
 */
public class EqualizerConfig {

    private int bassBoost;

    private int virtualizer;

    private String scene;

    private Map<String, EqualizerBand> brands = new LinkedHashMap<>();

    /**
     * A missing pref, malformed JSON or an absent "brand" array all surface as
     * EqualizerParseException. Values read before a failure stay set, and bands already in the map
     * are kept.
     */
    public void load(Context context) throws EqualizerParseException {
        String data = SharedPrefs.getInstance().getString(context, "_equalizer_data_", null);
        try {
            JSONObject pre = new JSONObject(data);
            setBassBoost(pre.optInt("bass_boost"));
            setVirtual(pre.optInt("virtual"));
            setScene(pre.optString("scene"));
            JSONArray brand = pre.optJSONArray("brand");
            for (int i = 0; i < brand.length(); i++) {
                JSONObject item = brand.optJSONObject(i);
                EqualizerBand brand1 = new EqualizerBand();
                String tag = item.optString("tag");
                brand1.setTag(tag);
                brand1.setMax(item.optInt("max"));
                brand1.setProgress(item.optInt("progress"));
                brand1.setMinEqualizer(item.optInt("minEqualizer"));
                brand1.setMaxEqualizer(item.optInt("maxEqualizer"));
                // A repeated tag overwrites the earlier band but keeps that band's original
                // position.
                brands.put(tag, brand1);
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
     * Returns null for a negative or out-of-range index.
     */
    public EqualizerBand getBrand(int idx) {
        try {
            Object[] keys = brands.keySet().toArray();

            return brands.get(keys[idx]);
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }

        return null;
    }

    public void addBrand(EqualizerBand brand) {
        brands.put(brand.getTag(), brand);
    }

    /**
     * On a JSONException the error is only logged and the pref is left unchanged.
     */
    public void save(Context context) {
        try {
            JSONObject pre = new JSONObject();
            pre.put("bass_boost", getBassBoost());
            pre.put("virtual", getVirtual());
            pre.put("scene", getScene());
            JSONArray brands = new JSONArray();
            Object[] keys = this.brands.keySet().toArray();
            for(int i = 0; i < keys.length; i++) {
                JSONObject item = new JSONObject();
                EqualizerBand brand = this.brands.get(keys[i]);
                item.put("tag", brand.getTag());
                item.put("max", brand.getMax());
                item.put("progress", brand.getProgress());
                item.put("minEqualizer", brand.getMinEqualizer());
                item.put("maxEqualizer", brand.getMaxEqualizer());
                brands.put(i, item);
            }
            pre.put("brand", brands);
            SharedPrefs.getInstance().put(context, "_equalizer_data_", pre.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
