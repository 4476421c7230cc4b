/*
 * Builds a multipart/form-data request body around a random UUID boundary. The body has an
 * optional parameter section, then, for the stream constructor, one file part header, the file
 * bytes and the closing boundary. Parts are encoded to bytes in the constructor with the given
 * charset and written in that order by writeTo. getContent returns null, so the body can be
 * produced only through writeTo; isRepeatable reports false, and the first writeTo drains the file
 * stream.
 */
package com.d.net.request.entity;

import com.toolkit.exception.ResponseException;
import com.toolkit.request.FormUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.UUID;

import org.apache.http.NameValuePair;
import org.apache.http.entity.AbstractHttpEntity;

/**
 * HTTP Multipart Post Entity
 */
public class MultipartFormEntity extends AbstractHttpEntity {

    /**
     * One random UUID per entity; the Content-Type header and every part delimiter are built from
     * this single value so that they agree.
     */
    private String boundary;
    private InputStream contentStream;
    private byte[] paramBytes;
    private byte[] headerBytes;
    private byte[] endBytes;
    private byte[] streamTrailer;

    public MultipartFormEntity(List<? extends NameValuePair> params, InputStream inputStream,
            String formName, String fileName, String charsetName) throws ResponseException {
        boundary = UUID.randomUUID().toString();
        if (params != null) {
            String paramContent;
            try {
                paramContent = FormUtils.buildParamsPart(params, boundary);
            } catch (IllegalArgumentException e) {
                // Failures while building parameters and unsupported charsets are both rethrown as
                // ResponseException with the same code.
                throw new ResponseException(-65534, e);
            }
            try {
                paramBytes = paramContent.getBytes(charsetName);
            } catch (UnsupportedEncodingException e) {
                throw new ResponseException(-65534, e);
            }
        }
        try {
            String fileparam = FormUtils.buildFileHeader(boundary, formName, fileName);
            String endstring = FormUtils.buildEndBoundary(boundary);
            headerBytes = fileparam.getBytes(charsetName);
            endBytes = endstring.getBytes(charsetName);
        } catch (UnsupportedEncodingException e) {
            throw new ResponseException(-65534, e);
        }
        // The stream is only stored here; the first writeTo consumes it.
        contentStream = inputStream;
        // The stream's full size is not known ahead (see getContentLength), so the body goes out
        // chunked rather than with a length.
        setChunked(true);
        setContentType(FormUtils.buildContentType(boundary));
    }

    public MultipartFormEntity(List<? extends NameValuePair> params, String charset) throws ResponseException {
        boundary = UUID.randomUUID().toString();
        // With null params neither paramBytes nor endBytes is set, so writeTo sends an empty body.
        if (params != null) {
            try {
                String paramContent;
                try {
                    paramContent = FormUtils.buildParamsPart(params, boundary);
                } catch (IllegalArgumentException e) {
                    throw new ResponseException(-65534, e);
                }
                try {
                    paramBytes = paramContent.getBytes(charset);
                } catch (UnsupportedEncodingException e) {
                    throw new ResponseException(-65534, e);
                }
                String endstring = FormUtils.buildEndBoundary(boundary);
                endBytes = endstring.getBytes(charset);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        setContentType(FormUtils.buildContentType(boundary));
    }

    @Override
    public InputStream getContent() throws IOException, IllegalStateException {
        return null;
    }

    @Override
    public long getContentLength() {
        // The sum matches the real body only when available() returns the stream's full remaining
        // size. An IOException from available() is logged and the method returns 0.
        long length = 0;
        try {
            if (contentStream != null) {
                length = (paramBytes == null ? 0 : paramBytes.length)
                        + headerBytes.length + endBytes.length
                        + (streamTrailer == null ? 0 : streamTrailer.length)
                        + contentStream.available();
            } else {
                // In the params-only case, for example, 120 parameter bytes and 40 end-boundary
                // bytes give 160.
                length = (paramBytes == null ? 0 : paramBytes.length)
                        + (endBytes == null ? 0 : endBytes.length);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return length;
    }

    @Override
    public boolean isRepeatable() {
        return false;
    }

    @Override
    public boolean isStreaming() {
        return false;
    }

    @Override
    public void writeTo(OutputStream paramOutputStream) throws IOException {
        if (paramBytes != null)
            paramOutputStream.write(paramBytes);

        if (headerBytes != null && headerBytes.length > 0) {
            paramOutputStream.write(headerBytes);
        }

        if (contentStream != null) {
            // With no trailer, the stream is copied in 4096-byte chunks, the closing boundary is
            // written and the method returns. The endBytes write below therefore runs only on the
            // trailer and params-only paths.
            if (streamTrailer == null || streamTrailer.length == 0) {
                byte[] tmp = new byte[4096];
                int size = 0;
                while ((size = contentStream.read(tmp)) != -1) {
                    paramOutputStream.write(tmp, 0, size);
                }
                paramOutputStream.write(endBytes);
                paramOutputStream.flush();
                return;

            } else {
                paramOutputStream.write(streamTrailer);
            }
        }
        if (endBytes != null)
            paramOutputStream.write(endBytes);
        // Flushes without closing, leaving both the output stream and the content stream open for
        // the caller.
        paramOutputStream.flush();
    }

}
