/*
 * Stand-in for the cache-file-name generator of the streaming-cache library behind
 * com.android.common.storage.CacheManager (no registry serves it): names the cached file of a url.
 */
package com.a.a.a;

public interface c {

    String a(String url);
}
