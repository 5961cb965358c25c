package com.cydemex.client.request.img;

/**
 * Receives byte counts while content is being transferred.
 */
public interface ProgressListener {
    /**
     * Called when a chunk of content is transferred.
     * 
     * @param num
     *            - the number of bytes transferred.
     */
    void transferred(long num);
}
