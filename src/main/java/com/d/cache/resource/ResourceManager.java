/*
 * Keeps one static manager, built once by Builder, that downloads resources over HTTP into file or
 * disk caches and answers cache lookups. The requestFile methods build a ResourceRequest, record
 * its NetworkRequest in ongoingRequests keyed by ResourceUri and add it to the shared
 * RequestQueue. When the request finishes, its entry is removed and observers are told the
 * outcome. resourceStoreFor decides where each response body is written by matching its content
 * type.
 */
package com.d.cache.resource;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.toolkit.cache.CacheConfig;
import com.toolkit.cache.DiskCache;
import com.toolkit.cache.DiskCacheEntry;
import com.toolkit.cache.FileCache;
import com.toolkit.exception.RequestException;
import com.d.net.request.DownloadProgressCallback;
import com.d.net.request.NetworkRequest;
import com.d.net.request.RequestQueue;

import java.io.File;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;
import java.util.Observable;

import org.apache.http.HttpEntity;

/**
 * Resource manager handling the file and disk caches and dispatching resource
 * requests. <br>
 * 
 * Observers are notified with a {@link ResourceEvent} when a request finishes.
 */
public class ResourceManager extends Observable {
	/**
	 * Passed to notifyObservers; it holds the ResourceUri that finished and whether it completed
	 * (true) or failed (false).
	 */
	public class ResourceEvent{
		ResourceUri resourceUri;
		boolean success;
		
		public ResourceEvent(ResourceUri resourceUri, boolean success) {
			this.resourceUri = resourceUri;
			this.success = success;
		}
		
		public ResourceUri getResourceUri() {
			return resourceUri;
		}
		
		public boolean isSuccess() {
			return success;
		}
	}

    Context context;
    CacheConfig cacheConfig;

    FileCache fileCache;
    DiskCache diskCache;

    /**
     * In-flight downloads, added when a request is queued and removed only in the completion or
     * failure callbacks; cancel leaves the entry in place.
     */
    Map<ResourceUri, NetworkRequest<File>> ongoingRequests;

    /**
     * Maps a content-type prefix to a store: "*" is the fallback for any type, and "image" sends
     * image bodies to the DiskCache-backed store.
     */
    Map<String, ResourceStore> resourceStores;

    RequestQueue requestQueue;

    private ResourceManager(Context context, String cacheDirectory) {
        // The queue is initialised with the context here, before initialize reads
        // RequestQueue.getInstance.
        RequestQueue.init(context);
        this.context = context;

        // A null directory keeps CacheConfig's default; otherwise the given directory is set
        // before building.
        if (cacheDirectory == null) {
            this.cacheConfig = new CacheConfig.Builder().build(context);
        } else {
            this.cacheConfig = new CacheConfig.Builder().setCacheDirectory(cacheDirectory).build(context);
        }
        this.ongoingRequests = new HashMap<ResourceUri, NetworkRequest<File>>();
    }

    /**
     * Must run after initDiskCache when a disk cache is wanted, because the "image" store captures
     * the diskCache field's value at this point and would otherwise hold null.
     */
    private void initialize(Context context) {
        if (fileCache == null) {
            this.fileCache = new FileCache.Builder().setConfig(cacheConfig).build();
        }
        if (resourceStores == null) {
            this.resourceStores = new HashMap<String, ResourceStore>();
            resourceStores.put("*", new FileResourceStore(context, fileCache));
            resourceStores.put("image", new DrawableDiskStore(context, diskCache));
        }
        requestQueue = RequestQueue.getInstance();
    }

    private void initDiskCache() {
        if (diskCache == null) {
            this.diskCache = new DiskCache.Builder(context).setConfig(this.cacheConfig).build();
        }
    }

    public NetworkRequest<File> requestFile(final ResourceUri resourceUri,
            final FileResponseCallback callback) throws URISyntaxException {
        NetworkRequest<File> request = null;
        // A pending request for the same ResourceUri is returned as is, so this call's callback is
        // never registered or invoked for that download.
        if (ongoingRequests.containsKey(resourceUri)) {
            request = ongoingRequests.get(resourceUri);
        } else {
            ResourceRequest downloadRequest = new ResourceRequest(this, resourceUri) {

                public void onResourceComplete(NetworkRequest<File> request, File file) {
                    if (callback != null)
                        callback.onComplete(request, file);
                    // Observable delivers nothing unless setChanged comes first. Because the entry
                    // is removed before notifying, an observer that requests the same URI again
                    // starts a fresh download.
                    setChanged();
                    ongoingRequests.remove(resourceUri);
                    notifyObservers(new ResourceEvent(resourceUri, true));
                    Log.d("requestResource", file.getPath());
                }

                @Override
                public void onFailure(NetworkRequest<File> request, RequestException error) {
                    if (callback != null)
                        callback.onFailure(request, error);
                    setChanged();
                    ongoingRequests.remove(resourceUri);
                    notifyObservers(new ResourceEvent(resourceUri, false));
                    Log.d("requestResource", error.getMessage());
                }

				// Receives the untyped response from ResponseCallback and casts it to File; a
				// response of any other type throws ClassCastException.
				@Override
				public void onComplete(NetworkRequest request,
						Object response) {
					onResourceComplete(request, (File)response);
				}
            };
            request = downloadRequest.createRequest();
            ongoingRequests.put(resourceUri, request);
            requestQueue.add(request);
        }
        return request;
    }

    public NetworkRequest<File> requestFileWithProgress(final ResourceUri resourceUri,
            final FileResponseCallback callback,
            final DownloadProgressCallback progressCallback) throws URISyntaxException {
        NetworkRequest<File> request = null;
        // Same reuse of a pending request; the download keeps its original progress callback and
        // the one passed here is dropped.
        if (ongoingRequests.containsKey(resourceUri)) {
            request = ongoingRequests.get(resourceUri);
        } else {
            ResourceRequest downloadRequest = new ResourceRequest(this, resourceUri,
                    progressCallback) {

                public void onResourceComplete(NetworkRequest<File> request, File file) {
                    if (callback != null)
                        callback.onComplete(request, file);
                    setChanged();
                    ongoingRequests.remove(resourceUri);
                    notifyObservers(new ResourceEvent(resourceUri, true));
                    Log.d("requestResource", file.getPath());
                }

                @Override
                public void onFailure(NetworkRequest<File> request, RequestException error) {
                    if (callback != null)
                        callback.onFailure(request, error);
                    setChanged();
                    ongoingRequests.remove(resourceUri);
                    notifyObservers(new ResourceEvent(resourceUri, false));
                    Log.d("requestResource", error.getMessage());
                }

				@Override
				public void onComplete(NetworkRequest request,
						Object response) {
					onResourceComplete(request, (File)response);
					
				}
            };
            request = downloadRequest.createRequest();
            ongoingRequests.put(resourceUri, request);
            requestQueue.add(request);
        }
        return request;
    }

    // Picks the first store whose key prefixes the content type; "*" is the fallback.
    ResourceStore resourceStoreFor(HttpEntity entity) {
        ResourceStore store;
        // A missing Content-Type header or an empty value falls back to the "*" store.
        if (entity.getContentType() == null) {
            store = resourceStores.get("*");
        } else {
            String contentType = entity.getContentType().getValue();
            if (TextUtils.isEmpty(contentType)) {
                store = resourceStores.get("*");
            } else {
                store = resourceStores.get("*");
                // With the current keys, "image/png" selects the DrawableDiskStore, while
                // "text/html" matches no prefix and keeps the "*" store.
                for (Map.Entry<String, ResourceStore> resourceStore : resourceStores.entrySet()) {
                    if (contentType.startsWith(resourceStore.getKey())) {
                        store = resourceStore.getValue();
                        break;
                    }
                }
            }
        }
        return store;
    }

    /**
     * Cancels through the queue only; the ongoingRequests entry is removed solely by the request's
     * callbacks.
     */
    public void cancel(ResourceUri resourceUri) {
        if (ongoingRequests.containsKey(resourceUri)) {
            requestQueue.cancel(ongoingRequests.get(resourceUri));
        }
    }

    /**
     * Starts or joins a download with no callback, so the result reaches observers only.
     */
    public NetworkRequest<File> requestFileOnly(ResourceUri resourceUri) throws URISyntaxException {
        return requestFile(resourceUri, null);
    }

    /**
     * Checks only the FileCache; a resource stored in the DiskCache through the "image" store is
     * not reported here.
     */
    public boolean isCached(ResourceUri resourceUri) {
        boolean out = false;
        if (resourceUri == null || resourceUri.getUri() == null)
            return out;
        return fileCache.contains(resourceUri.getUri());
    }

    /**
     * Returns false when no disk cache was enabled at build time.
     */
    public boolean isDiskCached(ResourceUri resourceUri) {
        boolean out = false;

        if (resourceUri == null || resourceUri.getUri() == null)
            return out;

        if (diskCache == null)
            return out;

        return diskCache.contains(resourceUri.getUri());
    }

    /**
     * Looks only in the FileCache and returns null for a null URI.
     */
    public File getCachedFile(ResourceUri resourceUri) {
        File file = null;
        if (resourceUri == null || resourceUri.getUri() == null) {
            return file;
        }
        return fileCache.getFile(resourceUri.getUri());
    }

    public DiskCacheEntry getDiskCacheEntry(ResourceUri resourceUri) {
        if (resourceUri == null || resourceUri.getUri() == null || diskCache == null)
            return null;
        return diskCache.getEntry(resourceUri.getUri());
    }

    /**
     * Set once by Builder.build; getInstance returns null until then.
     */
    static ResourceManager instance;

    public static ResourceManager getInstance() {
        return instance;
    }

	public static final class Builder {
		private boolean diskCacheEnabled;
		private int diskCacheSize;
		private String cacheDirectory;

		public Builder enableDiskCache() {
			diskCacheEnabled = true;
			return this;
		}

		public Builder setDiskCacheSize(int cacheSize) {
			diskCacheSize = cacheSize;
			return this;
		}

		public Builder setCacheDirectory(String cacheDir) {
			cacheDirectory = cacheDir;
			return this;
		}

		public ResourceManager build(Context context) {
			// Once an instance exists, later builders return it and their settings, including
			// context and cache directory, are ignored.
			if (instance != null) {
				return instance;
			}

			ResourceManager tmp = new ResourceManager(context, cacheDirectory);
			if (diskCacheEnabled) {
				tmp.initDiskCache();
				// A size of zero or less leaves the DiskCache's own default in place.
				if (diskCacheSize > 0)
					tmp.diskCache.setCacheSize(diskCacheSize);
			}

			tmp.initialize(context);
			instance = tmp;
			return instance;

		}
	}

}
