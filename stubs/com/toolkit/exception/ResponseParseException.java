/*
 * Stand-in for com.toolkit.exception.ResponseParseException of the maker's in-house toolkit (no
 * registry serves it), written from com/d/net/request/parser/ResponseParser: thrown by a parser
 * whose response body cannot be turned into the result.
 */
package com.toolkit.exception;

public class ResponseParseException extends RequestException {

    public ResponseParseException(String message, Throwable cause) {
        super(message, cause);
    }
}
