/*
 * Stand-in for the cache-file-name generator of com.danikula:videocache, the streaming-cache
 * library behind com.android.common.storage.CacheManager (no registry serves it): names the cached
 * file of a url.
 */
package com.danikula.videocache.file;

public interface FileNameGenerator {

    String generate(String url);
}
