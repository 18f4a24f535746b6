/*
 * Provides one HttpProxyCacheServer for the app, holding up to 50 cached files under
 * music_player/cache/ on external storage, each file named by UrlKeyGenerator. The singleton comes
 * from the holder class, created when getInstance first loads it; the server is then built by the
 * first getCache call and reused afterwards.
 */
package com.android.common.storage;

import android.content.Context;
import android.os.Environment;

import com.danikula.videocache.HttpProxyCacheServer;
import com.danikula.videocache.file.FileNameGenerator;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class CacheManager {

    private HttpProxyCacheServer cache = null;

    private CacheManager() {
    }

    public static CacheManager getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * The context of the first call builds the server; contexts passed later are ignored.
     */
    public HttpProxyCacheServer getCache(Context context) {
        if (cache == null) {
            cache = createCache(context);
        }
        return cache;
    }

    private HttpProxyCacheServer createCache(Context context) {
        HttpProxyCacheServer proxy = new HttpProxyCacheServer.Builder(context)
                .maxCacheFilesCount(50)
                .fileNameGenerator(new UrlKeyGenerator())
                .cacheDirectory(new File(Environment.getExternalStorageDirectory(),"music_player/cache/"))
                .build();
        return proxy;
    }

    private static class SingletonHolder{
        static CacheManager instance = new CacheManager();
    }

    class UrlKeyGenerator implements FileNameGenerator{

        @Override
        public String generate(String url) {
            try{
                // md5Hex handles its own checked exceptions, so this catch sees only runtime ones,
                // such as a null url.
                url = md5Hex(url);
            }catch (Exception e){
                e.printStackTrace();
                try{
                    // Keeps the text after the first mp3, so a/mp3/x gives /x; with no mp3
                    // present, index 1 throws and the url is returned as is.
                    url = url.split("mp3")[1];
                }catch (Exception e2){
                    e2.printStackTrace();
                }
            }
            return url;
        }
    }

    private String md5Hex(final String data) {
        final byte[] bytes;
        try
        {
            bytes = MessageDigest.getInstance("MD5").digest(data.getBytes("UTF-8"));
        }
        catch (final NoSuchAlgorithmException e)
        {
            e.printStackTrace();
            return data;
        }
        catch (final UnsupportedEncodingException e)
        {
            e.printStackTrace();
            return data;
        }
        // Two lowercase hex digits per byte, zero-padded, so byte 0x0A becomes 0a and the 16-byte
        // digest becomes 32 characters.
        final StringBuilder hex = new StringBuilder(bytes.length * 2);
        for (final byte made : bytes)
        {
            if ((made & 0xFF) < 0x10) hex.append("0");
            hex.append(Integer.toHexString(made & 0xFF));
        }
        return hex.toString();
    }

}
