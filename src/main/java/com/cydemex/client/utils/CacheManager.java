/*
 * Keeps two caches: request results by URL, held in memory with a ten-minute expiry, and images
 * stored as files under an imagecache directory with soft references to decoded bitmaps in memory.
 * The directory sits in the external cache dir, or in the internal cache dir when that is null.
 * createCacheManager must run before instance() returns anything but null. Image files are named
 * by MD5.getMD5Str(url), so every image method maps one URL to the same file. writeImageCache
 * fills both disk and memory, getCacheImage reads memory and then disk, and lookups that find a
 * file refresh its modified time on a background task.
 */
package com.cydemex.client.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.view.WindowManager;

import com.cydemex.client.request.base.RequestBase;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CacheManager {

    /**
     * Ten minutes in milliseconds: 60 * 10 * 1000 = 600000; RequestCache.getCacheData drops data
     * older than this.
     */
    private static final long CACHE_TIME = 60 * 10 * 1000L;

    /**
     * Single shared instance, set by createCacheManager and null until that first call.
     */
    private static CacheManager gCacheManager;

    /**
     * Size limit passed to Utils.loadImageWithMaxSize when cached images are decoded;
     * createCacheManager scales it down once.
     */
    public static int MAX_IMAGE_SIZE = 480;

    /**
     * Request results by URL; the map itself is also the lock for every read and write of it.
     */
    private Map<String, RequestCache> mRequestCache = new HashMap<String, RequestCache>();

    /**
     * Decoded bitmaps keyed by MD5.getMD5Str of their URL; the garbage collector may clear a
     * SoftReference at any time, so a present key does not mean a usable bitmap. This map is also
     * the lock for mImageDownloadingList.
     */
    private HashMap<String, SoftReference<Bitmap>> mImageCache = new HashMap<String, SoftReference<Bitmap>>();

    /**
     * Keys whose files writeImageCache is writing right now, used to reject a second concurrent
     * write for the same URL.
     */
    private List<String> mImageDownloadingList = new ArrayList<String>();

    private Context mContext;

    /**
     * Creates the instance on the first call and replaces the context on every call. Only the
     * first call scales MAX_IMAGE_SIZE, by screen width against 720 and then by memory class
     * against 96, in integer arithmetic: width 480 gives 480*480/720 = 320, then memory class 64
     * gives 320*64/96 = 213. Widths of 720 or more and memory classes of 96 or more leave their
     * factor out.
     */
    public static synchronized void createCacheManager(Context context) {
        boolean first = gCacheManager == null;
        if (first)
            gCacheManager = new CacheManager();

        gCacheManager.mContext = context;

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int wideSize = wm.getDefaultDisplay().getWidth();
        if (first && wideSize < 720) {
            MAX_IMAGE_SIZE = MAX_IMAGE_SIZE * wideSize / 720;
        }

        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        int maxMemory = am.getMemoryClass();
        if (first && maxMemory < 96) {
            MAX_IMAGE_SIZE = MAX_IMAGE_SIZE * maxMemory / 96;
        }

    }

    /**
     * Returns null if createCacheManager has not run yet.
     */
    public static CacheManager instance() {
        return gCacheManager;
    }

    /**
     * @param isFull 如果为true， 清除全部
     */
    public int clearCache(boolean isFull) {
        // Always empties the in-memory image map and deletes the files directly inside imagecache.
        // With isFull false, request entries stay but their data is dropped unless their level is
        // CacheLevelFull; with isFull true every request entry is removed. The total adds the
        // directory's File.length(), the entry count of each dropped data map, or the number of
        // removed request entries.
        int size = 0;
        synchronized (mImageCache) {
            mImageCache.clear();
        }
        // Same directory choice as the image methods: external cache dir first, internal cache dir
        // when the external one is null.
        File f = mContext.getExternalCacheDir();
        if (f == null)
            f = mContext.getCacheDir();
        if (f != null) {
            String path = f.getAbsolutePath() + "/imagecache/";
            f = new File(path);
            if (f.exists()) {
                size += f.length();
                if (f.isDirectory()) {
                    File[] filelist = f.listFiles();
                    for (int i = 0; i < filelist.length; i++) {
                        File file = filelist[i];
                        if (file.exists())
                            file.delete();
                    }
                }
            }
        }

        synchronized (mRequestCache) {
        if (!isFull) {
            Iterator<Map.Entry<String, RequestCache>> iter = mRequestCache.entrySet().iterator();
            while (iter.hasNext()) {
                @SuppressWarnings("rawtypes")
                Map.Entry entry = iter.next();
                RequestCache cache = (RequestCache) entry.getValue();
                if (cache.getCacheLevel() != RequestBase.CacheLevel.CacheLevelFull) {
                    // getCacheData itself returns null for data older than CACHE_TIME, so expired
                    // maps add nothing to size.
                    Map<String, Object> data = cache.getCacheData();
                    if (data != null)
                        size += data.size();
                    cache.setCacheData(null);
                }
            }
        } else {
            size += mRequestCache.size();
            mRequestCache.clear();
        }
        }

        return size;
    }

    /**
     * Returns null when the URL has no entry; a returned entry's data may still be null or
     * expired.
     */
    public RequestCache getRequestCache(String url) {
        synchronized (mRequestCache) {
            RequestCache cache = null;
            if (mRequestCache.containsKey(url)) {
                cache = (RequestCache) mRequestCache.get(url);
            }
            return cache;
        }
    }

    /**
     * Returns the map's live key set view, which reflects later changes to mRequestCache; the lock
     * covers only fetching it.
     */
    public Set<String> getRequestCacheUrls() {
        synchronized (mRequestCache) {
            return mRequestCache.keySet();
        }
    }

    /**
     * Replaces any entry already stored for the URL.
     */
    public void setRequestCache(String url, RequestCache cache) {
        synchronized (mRequestCache) {
            mRequestCache.put(url, cache);
        }
    }

    /**
     * Returns a memory hit only if the reference is live and the bitmap is not recycled; otherwise
     * decodes the file with MAX_IMAGE_SIZE and stores a new soft reference. The whole lookup, disk
     * decode included, holds the mImageCache lock, so it waits on and blocks writeImageCache's
     * bookkeeping.
     */
    public Bitmap getCacheImage(String url) {
        synchronized (mImageCache) {
            String key = MD5.getMD5Str(url);
            Bitmap bitmap = null;
            if (mImageCache.containsKey(key)) {
                SoftReference<Bitmap> ref = mImageCache.get(key);
                if (ref != null)
                    bitmap = ref.get();
                if (bitmap != null && !bitmap.isRecycled()) {
                    updateImageLastTime(key);
                    return bitmap;
                }
            }

            File f = mContext.getExternalCacheDir();
            if (f == null)
                f = mContext.getCacheDir();
            if (f == null)
                return null;

            String path = f.getAbsolutePath() + "/imagecache/";
            f = new File(path);
            // Creates the imagecache directory if missing; a missing file still returns null
            // below.
            if (!f.exists())
                f.mkdir();
            String fullpath = path + key;
            f = new File(fullpath);
            if (!f.exists())
                return null;

            try {
                bitmap = Utils.loadImageWithMaxSize(fullpath, MAX_IMAGE_SIZE);
            } catch (java.lang.OutOfMemoryError e) {
                Log.i("CacheManager", "Image for " + url);
                return null;
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (bitmap != null) {
                SoftReference<Bitmap> ref = new SoftReference<Bitmap>(bitmap);
                mImageCache.put(key, ref);
            }
            updateImageLastTime(key);
            return bitmap;
        }
    }

    /**
     * Decodes the stored file at full size with BitmapFactory without reading or filling the
     * memory map or taking any lock; returns null when the directory or file is absent or decoding
     * runs out of memory.
     */
    public Bitmap getImage(String url) {
        String key = MD5.getMD5Str(url);
        Bitmap bitmap = null;

        File f = mContext.getExternalCacheDir();
        if (f == null)
            f = mContext.getCacheDir();
        if (f == null)
            return null;

        String path = f.getAbsolutePath() + "/imagecache/";
        f = new File(path);
        if (!f.exists())
            return null;
        String fullpath = path + key;
        f = new File(fullpath);
        if (!f.exists())
            return null;

        try {
            bitmap = BitmapFactory.decodeFile(fullpath);
        } catch (java.lang.OutOfMemoryError e) {
            Log.i("CacheManager", "Image for " + url);
            return null;
        } catch (Exception e) {
            e.printStackTrace();
        }

        updateImageLastTime(key);
        return bitmap;
    }

    /**
     * Copies the stream into the image file, then decodes it with MAX_IMAGE_SIZE into the memory
     * map. Returns false if the key is already being written, no cache dir exists, copying throws,
     * or decoding runs out of memory; returns true once the copy succeeds even if decoding yields
     * null. The stream is read to its end but not closed here.
     */
    public boolean writeImageCache(String url, InputStream is)
    {
        String key = MD5.getMD5Str(url);
        synchronized (mImageCache) {
            // Check and mark happen under one lock, so two threads writing the same URL cannot
            // both pass.
            for (String t : mImageDownloadingList) {
                if (t.equals(key))
                    return false;
            }
            mImageDownloadingList.add(key);
        }

        File f = mContext.getExternalCacheDir();
        if (f == null)
            f = mContext.getCacheDir();
        // The mark is cleared here because this early return comes before the try whose finally
        // block removes it.
        if (f == null) {
            synchronized (mImageCache) {
                mImageDownloadingList.remove(key);
            }
            return false;
        }

        String path = f.getAbsolutePath() + "/imagecache/";
        f = new File(path);
        if (!f.exists())
            f.mkdir();
        String fullPath = path + key;
        f = new File(fullPath);
        if (f.exists()) {
            f.delete();
        }

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(fullPath);
            int count = 0;
            byte[] buffer = new byte[1024];
            // Copies in 1024-byte chunks until read returns -1.
            while ((count = is.read(buffer)) != -1) {
                fos.write(buffer, 0, count);
            }
            // Closed before decoding so the full file is on disk when read back; the finally block
            // closes again for copies that throw before reaching this line.
            fos.close();

            Bitmap img;
            try {
                f = new File(fullPath);
                if (!f.exists()) {
                    return false;
                }
                img = Utils.loadImageWithMaxSize(fullPath, MAX_IMAGE_SIZE);
            } catch (java.lang.OutOfMemoryError e) {
                Log.i("CacheManager", "Image for " + url);
                return false;
            }

            // Filling the memory cache shares the lock used by the check above; the in-progress
            // mark is cleared under the same lock in the finally block.
            synchronized (mImageCache) {
                if (img != null) {
                    SoftReference<Bitmap> ref = new SoftReference<Bitmap>(img);
                    mImageCache.put(key, ref);
                }
            }

            return true;
        } catch (Exception e) {
        } finally {
            // Runs on every exit from the try, early returns included, so the in-progress mark for
            // the key is always removed.
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                }
            }
            synchronized (mImageCache) {
                mImageDownloadingList.remove(key);
            }
        }

        return false;
    }

    /**
     * Removes the memory entry and the stored file for the URL; stops early when the cache dir,
     * directory or file is absent.
     */
    public void clearImageCacheFile(String url) {
        String key = MD5.getMD5Str(url);
        synchronized (mImageCache) {
            if (mImageCache != null && mImageCache.containsKey(key)) {
                mImageCache.remove(key);
            }
        }

        File f = mContext.getExternalCacheDir();
        if (f == null)
            f = mContext.getCacheDir();
        if (f == null)
            return;

        String path = f.getAbsolutePath() + "/imagecache/";
        f = new File(path);
        if (!f.exists())
            return;
        String fullpath = path + key;
        f = new File(fullpath);
        if (!f.exists())
            return;

        f.delete();
    }

    /**
     * Refreshes the file's modified time on an AsyncTask so lookups do not wait on that disk
     * write.
     */
    private void updateImageLastTime(String key) {
        new UpdateTimeTask().execute(key);
    }

    /**
     * Sets the image file's modified time to now; returns false when the cache dir, directory or
     * file is absent, and true otherwise even if both touch methods fail.
     */
    class UpdateTimeTask extends AsyncTask<String, String, Boolean> {
        @Override
        protected Boolean doInBackground(String... params) {
            String key = params[0];
            File f = mContext.getExternalCacheDir();
            if (f == null)
                f = mContext.getCacheDir();
            if (f == null)
                return false;

            String path = f.getAbsolutePath() + "/imagecache/";
            f = new File(path);
            if (!f.exists())
                return false;
            String fullpath = path + key;
            f = new File(fullpath);
            if (!f.exists())
                return false;

            if (!f.setLastModified(System.currentTimeMillis())) {
                // Touch the file by growing and shrinking it when the timestamp can't be set directly
                try {
                    RandomAccessFile raFile = new RandomAccessFile(f, "rw");
                    long pos = raFile.length();
                    // Growing by one byte and shrinking back leaves the content unchanged but
                    // writes to the file.
                    raFile.setLength(pos + 1);
                    raFile.setLength(pos);
                    raFile.close();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return true;
        }

    }

    /**
     * Data for one request URL, with the CacheLevel it was stored under and the time it was last
     * set.
     */
    public static class RequestCache {
        RequestBase.CacheLevel mCacheLevel;

        Map<String, Object> mData;

        long mLastUpdateTime = 0;

        public RequestCache(RequestBase.CacheLevel level) {
            mCacheLevel = level;
        }

        public RequestBase.CacheLevel getCacheLevel() {
            return mCacheLevel;
        }

        /**
         * Returns the data only while it is at most CACHE_TIME old, and reading expired data also
         * clears it. Example: data set at time t is returned at t + 600000 and is null from t +
         * 600001.
         */
        public Map<String, Object> getCacheData() {
            if (mData != null) {
                long thisTime = System.currentTimeMillis();
                if (thisTime - mLastUpdateTime > CACHE_TIME) {
                    mData = null;
                }
                return mData;
            } else {
                return null;
            }
        }

        /**
         * Setting data, null included, restarts the expiry clock.
         */
        public void setCacheData(Map<String, Object> data) {
            mData = data;
            mLastUpdateTime = System.currentTimeMillis();
        }

    }

    public interface AbstractCacheConfig {
        String getCacheUrl();
    }

}
