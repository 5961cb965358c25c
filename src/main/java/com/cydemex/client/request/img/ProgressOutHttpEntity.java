/*
 * Wraps an upload body so that writing it goes through a counting stream. Each chunk written
 * reports the running byte total to the listener, on the writing thread.
 */
package com.cydemex.client.request.img;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.entity.HttpEntityWrapper;

/**
 * 包装上传内容，写出时把已写出的字节总数报给 ProgressListener
 */
public class ProgressOutHttpEntity extends HttpEntityWrapper {

    private final ProgressListener mListener;

    public ProgressOutHttpEntity(HttpEntity entity, ProgressListener listener) {
        super(entity);
        mListener = listener;
    }

    @Override
    public void writeTo(OutputStream outstream) throws IOException {
        // Each writeTo call gets a new counter, so writing the body again starts counting from 0.
        wrappedEntity.writeTo(new CountingOutputStream(outstream));
    }

    private class CountingOutputStream extends FilterOutputStream {
        /**
         * Running byte total for this one writeTo call.
         */
        private long mTransferred = 0;

        CountingOutputStream(OutputStream out) {
            super(out);
        }

        @Override
        public void write(byte[] b, int off, int len) throws IOException {
            // Counted only after the write returns, so a write that throws is not reported.
            out.write(b, off, len);
            mTransferred += len;
            mListener.transferred(mTransferred);
        }

        @Override
        public void write(int b) throws IOException {
            out.write(b);
            mTransferred++;
            mListener.transferred(mTransferred);
        }
    }
}
