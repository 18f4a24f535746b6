/*
 * Calls a remote music API over HTTP through HttpUtils. fetchSwitches reads a switches endpoint
 * and stores in the shared MusicCache singleton whether media_type equals 1. search forwards the
 * caller's parameters to a search endpoint and hands the raw response to the caller's callback.
 * Both methods build the address from the music.api.url system property, falling back to the
 * default, and pass parameters through ParamsBuilder before sending.
 */
package lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.tool.api;

import com.android.common.network.HttpUtils;
import com.android.common.network.ResponseCallback;

import lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.tool.MusicCache;

import java.io.IOException;
import java.util.Map;

import org.json.JSONObject;

public class MusicApi {

    // The API's address is the system property music.api.url when set (runs and tests), else this.
    private static final String DEFAULT_API_URL = "http://music-api.example";

    public static void fetchSwitches() {
        String url = System.getProperty("music.api.url", DEFAULT_API_URL) + "/freeapi/getSwitcs";
        ParamsBuilder builder = ParamsBuilder.getInstance();
        HttpUtils.request(url, builder.build(null), true, new ResponseCallback() {
            @Override
            public void onSuccess(String text) {
                try {
                    JSONObject obj = new JSONObject(text);
                    int mediaType = obj.optInt("media_type");
                    // A missing or non-numeric media_type yields optInt's default of 0, so the
                    // flag turns off; only exactly 1 turns it on.
                    MusicCache.getInstance().setMediaTypeEnabled(mediaType == 1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(IOException exception) {
                try {
                    // A failed request sets the flag to off rather than leaving whatever value the
                    // cache held before.
                    MusicCache.getInstance().setMediaTypeEnabled(false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public static void search(Map<String, String> params, ResponseCallback listener) {
        String url = System.getProperty("music.api.url", DEFAULT_API_URL) + "/freeapi/search";
        ParamsBuilder builder = ParamsBuilder.getInstance();
        HttpUtils.request(url, builder.build(params), true, listener);
    }
}
