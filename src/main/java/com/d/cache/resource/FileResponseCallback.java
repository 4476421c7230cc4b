package com.d.cache.resource;

import com.d.net.request.ResponseCallback;

import java.io.File;

/**
 * Fixes ResponseCallback's type to File for callers receiving downloaded resources.
 */
public interface FileResponseCallback extends ResponseCallback<File> {
}
