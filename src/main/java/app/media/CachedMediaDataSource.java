/*
 * Serves media bytes to Android's MediaDataSource from a CacheReader built around a cache entry:
 * readAt hands each request straight to the reader, and getSize asks the reader once and keeps the
 * answer. Instances made through create are indexed in the static instances map under the entry's
 * qsw() key. close releases the reader and removes that key from the map.
 */
package app.media;

import android.content.Context;
import android.media.MediaDataSource;
import android.text.TextUtils;

import cache.CacheReader;

import com.bykv.vk.openvk.sg.sg.sg.qvw.qvw;

import java.io.IOException;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 基于缓存读取器的 {@link android.media.MediaDataSource}。
 *
 * <p>通过 {@link #create(Context, qvw)} 创建的实例登记在 {@link #instances} 中，
 * {@link #close()} 时移除。
 */
public class CachedMediaDataSource extends MediaDataSource {

    /** 全局实例表。 */
    public static final ConcurrentHashMap<String, CachedMediaDataSource> instances = new ConcurrentHashMap<>();

    private final Context context;
    private final qvw cacheEntry;

    private final CacheReader loader;

    /**
     * Integer.MIN_VALUE means the size has not been read yet; real sizes are never negative, so
     * the marker cannot be mistaken for one.
     */
    private long cachedSize = Integer.MIN_VALUE; // 未探测时的标记

    public CachedMediaDataSource(Context context, qvw cacheEntry) {
        this.context = context;
        this.cacheEntry = cacheEntry;
        this.loader = new cache.CacheReaderImpl(cacheEntry);
    }

    public static CachedMediaDataSource create(Context context, qvw cacheEntry) {
        final CachedMediaDataSource ds = new CachedMediaDataSource(context, cacheEntry);
        // A second create with the same key replaces the earlier mapping, and the map then holds
        // only the newer instance.
        instances.put(cacheEntry.qsw(), ds);
        return ds;
    }

    public qvw getCacheEntry() {
        return cacheEntry;
    }

    @Override
    public void close() throws IOException {
        cacheEntry.ybf();
        if (loader != null) {
            loader.close();
        }
        instances.remove(cacheEntry.qsw());
    }

    @Override
    public long getSize() throws IOException {
        if (cachedSize == Integer.MIN_VALUE) {
            // The unknown answer is not stored, so a later call checks again and can still reach
            // the reader.
            if (context == null || TextUtils.isEmpty(cacheEntry.ybf())) {
                return -1L; // 大小未知
            }
            // Only a successful reader result is kept, so later calls return it without touching
            // the reader.
            cachedSize = loader.size();
        }
        return cachedSize;
    }

    @Override
    public int readAt(long position, byte[] buffer, int offset, int size) throws IOException {
        // The reader's return value is passed through unchanged as the byte count or end marker.
        final int num = loader.read(position, buffer, offset, size);
        final int sz = buffer.length;
        return num;
    }
}
