package lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.tool.api;

import com.android.common.http.HttpCallback;
import com.android.common.http.HttpUtil;

import lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.tool.AppDataManager;

import java.io.IOException;
import java.util.Map;

import org.json.JSONObject;

public class MusicApi {

    public static void fetchSwitches() {
        // Reads the remote switch that turns the media-type feature on or off.
        String url = "http://music-api.example/freeapi/getSwitcs";
        ParamsBuilder builder = ParamsBuilder.getInstance();
        HttpUtil.request(url, builder.build(null), true, new HttpCallback() {
            @Override
            public void onResponse(String text) {
                try {
                    JSONObject obj = new JSONObject(text);
                    // optInt gives 0 when the key is missing or not a number, so only an explicit
                    // 1 turns the feature on.
                    int videoStatus = obj.optInt("media_type");
                    AppDataManager.getInstance().setMediaTypeEnabled(videoStatus == 1 ? true : false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(IOException exception) {
                try {
                    // A failed request turns the feature off rather than keeping the last value.
                    AppDataManager.getInstance().setMediaTypeEnabled(false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Extra search parameters go through ParamsBuilder like every other request. The caller's
     * listener gets the raw response text.
     */
    public static void search(Map<String, String> params, HttpCallback listener) {
        String url = "http://music-api.example/freeapi/search";
        ParamsBuilder builder = ParamsBuilder.getInstance();
        HttpUtil.request(url, builder.build(params), true, listener);
    }
}
