/*
 * Sends a file as an HTTP entity body whose content type comes from the file path. writeTo copies
 * the file in 4096-byte chunks and reports the running total to the listener. Each getContent and
 * writeTo call opens its own FileInputStream, which is what lets the entity report itself as
 * repeatable.
 */
package com.solnovio.financing.net;

import com.solnovio.financing.utils.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.entity.AbstractHttpEntity;

/**
 * 以文件内容为请求体的entity，写出时通过ProgressListener报告已发送的字节数。
 */
public class InputStreamEntity extends AbstractHttpEntity {

    public interface ProgressListener {
        void transferred(long num);
    }

    private final File file;
    private final ProgressListener listener;

    public InputStreamEntity(File file, ProgressListener listener) {
        this.file = file;
        this.listener = listener;
        setContentType(FileUtils.getFileMineType(file.getPath()));
    }

    @Override
    public boolean isRepeatable() {
        return true;
    }

    @Override
    public long getContentLength() {
        // A missing file reports a length of 0.
        return file.length();
    }

    @Override
    public InputStream getContent() throws IOException {
        return new FileInputStream(file);
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            byte[] buf = new byte[4096];
            long sent = 0;
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
                sent += len;
                if (listener != null) {
                    // The count is cumulative: a 10000-byte file read in full chunks reports 4096,
                    // 8192, then 10000.
                    listener.transferred(sent);
                }
            }
            out.flush();
        } finally {
            // Only the file stream is closed here; the output stream belongs to the caller.
            in.close();
        }
    }

    @Override
    public boolean isStreaming() {
        return false;
    }
}
