package com.galvera.bm.vanividhyashram.imageloader;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * The urls that the loader has started to download in this run, shared by all its instances.
 */
public class MemoryCache {

    private static Set<String> urls = Collections.synchronizedSet(new HashSet<String>());

    /**
     * Adds url; false when it was there already.
     */
    public boolean add(String url) {
        return urls.add(url);
    }

    /**
     * Forgets every url, so that a row asking again downloads again.
     */
    public void clear() {
        urls.clear();
    }
}
