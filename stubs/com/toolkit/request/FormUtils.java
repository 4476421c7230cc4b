/*
 * Stand-in for com.toolkit.request.FormUtils of the maker's in-house toolkit (no registry serves
 * it), written from its caller com/d/net/request/entity/MultipartFormEntity: the text pieces of a
 * multipart/form-data body (RFC 7578, delimiters per RFC 2046). Every part opens with
 * CRLF "--" boundary, so a part may follow either the text parts or the raw file bytes; the body
 * is params, file header, file bytes, end boundary.
 */
package com.toolkit.request;

import java.util.List;

import org.apache.http.NameValuePair;

public final class FormUtils {

    private static final String CRLF = "\r\n";

    private FormUtils() {
    }

    /**
     * One form-data part per pair, in list order; a pair without a name is refused.
     */
    public static String buildParamsPart(List<? extends NameValuePair> params, String boundary) {
        StringBuilder sb = new StringBuilder();
        for (NameValuePair param : params) {
            if (param == null || param.getName() == null) {
                throw new IllegalArgumentException("form parameter without a name");
            }
            sb.append(CRLF).append("--").append(boundary).append(CRLF);
            sb.append("Content-Disposition: form-data; name=\"").append(quote(param.getName()))
                    .append('"').append(CRLF).append(CRLF);
            if (param.getValue() != null) {
                sb.append(param.getValue());
            }
        }
        return sb.toString();
    }

    /**
     * Opening of the file part; the file bytes follow it directly.
     */
    public static String buildFileHeader(String boundary, String formName, String fileName) {
        return CRLF + "--" + boundary + CRLF
                + "Content-Disposition: form-data; name=\"" + quote(formName) + "\"; filename=\""
                + quote(fileName) + '"' + CRLF
                + "Content-Type: application/octet-stream" + CRLF + CRLF;
    }

    public static String buildEndBoundary(String boundary) {
        return CRLF + "--" + boundary + "--" + CRLF;
    }

    public static String buildContentType(String boundary) {
        return "multipart/form-data; boundary=" + boundary;
    }

    // RFC 7578 section 2: a quote, CR or LF in a name is percent-encoded.
    private static String quote(String name) {
        return String.valueOf(name).replace("\"", "%22").replace("\r", "%0D").replace("\n", "%0A");
    }
}
