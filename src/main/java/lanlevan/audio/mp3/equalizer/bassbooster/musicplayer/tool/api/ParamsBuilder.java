/*
 * A lazily built shared instance with no state of its own, whose one method copies request
 * parameters into a fresh map.
 */
package lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.tool.api;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds the query parameters of an API request.
 */
public class ParamsBuilder {

    private static ParamsBuilder instance = null;

    public static ParamsBuilder getInstance() {
        if (instance == null) {
            synchronized (ParamsBuilder.class) {
                if (instance == null) {
                    instance = new ParamsBuilder();
                }
            }
        }
        return instance;
    }

    private ParamsBuilder() {
    }

    /**
     * Returns a new map holding the given parameters; null gives an empty map.
     */
    public Map<String, String> build(Map<String, String> params) {
        // A new HashMap is made on every call, so later puts on the result never change the
        // caller's map and two requests never share one.
        Map<String, String> result = new HashMap<>();
        if (params != null) {
            result.putAll(params);
        }
        return result;
    }
}
