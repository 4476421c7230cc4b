/*
 * Loads images for ImageView instances by URL and keeps decoded bitmaps in an LRU memory cache
 * sized to an eighth of the heap limit. display checks the cache first. On a hit it posts the
 * bitmap straight to the internal Handler; on a miss it starts a new thread that fetches through
 * BitmapLoader, caches a non-null result and then posts it. The Handler is bound to the Looper of
 * the thread that first calls getInstance, and the view updates run there. It sets the image only
 * when the view's tag still equals the URL.
 */
package com.umeng.fb.image;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.LruCache;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.umeng.fb.util.UrlUtils;

/**
 * 图片加载的管理器，用单例设计模式进行设计
 * 
 * @ClassName: ImageLoader
 * 
 */
public class ImageLoader {

    private static final String TAG = ImageLoader.class.getName();
    private static ImageLoader       instance = null;
    private ImageLoader() {
        initCacheAndHandler();
    }

    private LruCache<String, Bitmap> memoryCache;
    
    /**
     * 从内存中获取bitmap图片
     * @param url
     * @return
     */
    private Bitmap getBitmapFromMemory(String url){
    	return memoryCache.get(url);
    }
    
    /**
     * 加载bitmap图片
     * @param url 链接
     * @param max 请求图片的最大宽高
     * @return
     */
    private Bitmap downloadBitmap(String url, int max){
       return BitmapLoader.loadBitmap(url, max); 
    }
    
	/**
	 * The null check runs both outside and inside the class lock, so a thread that waited on the
	 * lock reuses the instance the first thread built.
	 */
	public static ImageLoader getInstance() {
		if (instance == null) {
			synchronized (ImageLoader.class) {
				if (instance == null) {
					instance = new ImageLoader();
				}
			}
		}
		return instance;
	}
	
	/**
	 * 把bitmap图片放入内存，以便下次使用
	 * @param url
	 * @param bitmap
	 */
	private void putBitmapToMemory(String url, Bitmap bitmap){
		// The first bitmap cached for a URL is kept; a later download for the same URL is not
		// stored over it, and null bitmaps are skipped.
		if(getBitmapFromMemory(url) == null  &&  bitmap != null){
			memoryCache.put(url, bitmap);
		}
	}
	//用于保存构建message的数据
	private class ImageHolder{
	     Bitmap bitmap;
		 String url;
		 ImageView imageView;
	}
	
	/**
	 * 内部处理该url对应的图片
	 * @param url
	 * @param imageView
	 * @param bitmap
	 */
	private void postBitmap(String url, ImageView imageView, Bitmap bitmap){
		     Message message = Message.obtain();
			 ImageHolder imageHolder = new ImageHolder();
			 imageHolder.bitmap = bitmap;
			 imageHolder.url = url;
			 imageHolder.imageView = imageView;
			 message.obj = imageHolder;
			 handler.sendMessage(message);
	}
	//缓存和管道初始化，内存的大小为8分之一
	private void initCacheAndHandler(){
		     //内存缓存
			 int maxMemorySize = (int)Runtime.getRuntime().maxMemory();
		     // The budget is in bytes: with a 64 MB heap limit the cache holds up to 8 MB of
		     // bitmaps, each costing what sizeOf returns.
		     memoryCache = new LruCache<String, Bitmap>(maxMemorySize / 8) {
			 @Override
			protected int sizeOf(String key, Bitmap value) {
		            return bitmapSize(key, value);
		    }
			protected int bitmapSize(String key, Bitmap value){
					// For example, a 100x50 ARGB_8888 bitmap has 400 row bytes, so it costs 400 *
					// 50 = 20000 bytes of the budget.
					return value.getRowBytes() * value.getHeight();

		    } 
		};
		 handler = new Handler(){
			 @Override
			public void handleMessage(Message msg) {
				     ImageHolder imageHolder = (ImageHolder)msg.obj;
				     Bitmap bitmap = imageHolder.bitmap;
				     ImageView imageView = imageHolder.imageView;
				     String url = imageHolder.url;
				     // The view's layout size is set to the bitmap's pixel width and height before
				     // the tag comparison below.
				     ViewGroup.LayoutParams lp=imageHolder.imageView.getLayoutParams(); 
				     lp.height=bitmap.getHeight(); 
				     lp.width=bitmap.getWidth(); 
				     imageView.setLayoutParams(lp); 
					 // display sets the tag to the URL it last requested for this view, so only
					 // the latest request's bitmap is shown.
					 if(imageView.getTag().toString().equals(url)) 
					 {
						 //至此图片加载完毕，可以去执行接下来的事情了
						 imageView.setImageBitmap(bitmap);
					 }
				}
		 }; 
	}
	private Handler handler;
	//每次新起一个线程来加载图片，结果通过handler来回传
	private void loadInBackground(final String url, final ImageView imageView, final int max){
		    new Thread(new Runnable() {
				public void run() {
					 // load in background
					 Bitmap bitmap =  downloadBitmap(url, max);
					 // A failed download yields null, so nothing is cached or posted and the view
					 // keeps its current image.
					 if(bitmap != null){
							 //保存到内存中
							 putBitmapToMemory(url, bitmap);
							 //把要处理的内容放入message发送到内部的handler中处理
						    postBitmap(url, imageView, bitmap);
					 }
				}
			}).start();
	}
	
	/**
	 * 按照url来加载图片通过一个handler
	 * @param url
	 * @param imageView
	 * @param maxRequest 图片最大加载宽度
	 */
	public void display(String url, ImageView imageView, int maxRequest){
			 // Rejected input returns before the tag is set, so any earlier tag on the view stays.
			 if(url == null  ||  !UrlUtils.isValidUrl(url) || imageView == null)
			 {     
				 return;
			 }
			 imageView.setTag(url);
			 //两种情况：1.内存中获得，直接交给handler处理；2.在后台进行加载
			 Bitmap bitmap = getBitmapFromMemory(url);
			 if(bitmap != null){
			    //内存中拿，把要处理的内容放入message发送到内部的handler中处理
				 postBitmap(url, imageView, bitmap);
			 }else{
				 //需要去加载
				 loadInBackground(url, imageView, maxRequest);
			 }
	}

}
