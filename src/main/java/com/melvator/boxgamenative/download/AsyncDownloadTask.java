/*
 * Downloads a file from a URL into an xgame folder on external storage on a background thread, and
 * reports progress and completion to an OnDownloadStatusListener. doInBackground keeps any partial
 * file only when the listener is a GameWebActivity, then calls doDownloadTheFile. That method
 * writes each received chunk at the resume offset and publishes a whole percentage. A result of
 * exactly 100 triggers an MD5 of the finished file, which onPostExecute hands to the listener
 * along with the local path. Calling setPuase(true) stops the read loop after the current chunk.
 */
package com.melvator.boxgamenative.download;

import android.os.AsyncTask;
import android.os.Environment;

import duowan.com.xgamesdk.GameWebActivity;
import com.melvator.boxgamenative.util.Util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.NoSuchAlgorithmException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;

/**
 * 异步下载类
 * 支持断点续传
 */
public class AsyncDownloadTask extends AsyncTask<String, Integer, Integer> {
	
    /**
     * Evaluated once, when the class is loaded, so every task writes into the same folder.
     */
    private static final String mFileDir = Environment.getExternalStorageDirectory().getAbsolutePath()+"/xgame";// 下载目录
    private String mFilePath;//下载文件地址路径

    private long mFileSize;//需下载的文件大小
    private String mUrl;//下载地址
    private long mLastTime;
    private String apkMd5;
    /**
     * Checked before every chunk read, so a pause takes effect only between 1024-byte reads.
     */
    private boolean pauseFlag = false;
    private OnDownloadStatusListener mOnDownloadStatusListener;

    /**
     * The local name keeps the leading slash from the URL, so ".../a.apk" maps to the xgame folder
     * plus "/a.apk".
     */
    public AsyncDownloadTask(String url, long fileSize,
                             OnDownloadStatusListener onDownloadStatusListener) {
		mOnDownloadStatusListener = onDownloadStatusListener;

		mUrl = url;
		mFileSize = fileSize;
		// 获取本地下载缓存的地址
		mFilePath = mFileDir + mUrl.substring(mUrl.lastIndexOf("/"));

	}

    public boolean getPauseFlag(){
        return pauseFlag;
    }

    @Override
    protected Integer doInBackground(String... params) {
        // Holds the last percentage reached and stays 0 if an exception escapes before the
        // download returns.
        int exceptionFlag = 0;
        try {
            // 判断文件是否存在,存在就断点续传
            File file = new File(mFilePath);
            long length = 0;
            if (file.exists()) {
                // Only a GameWebActivity listener resumes from the current file length; any other
                // listener starts again from byte zero.
                if (mOnDownloadStatusListener instanceof GameWebActivity) {
                    // 在已下载的基础上继续下载
                    length = file.length();
                } else {
                    // 删除未完成的文件，重新下载
                    file.delete();
                }
            }
            exceptionFlag = doDownloadTheFile(mUrl,
                    mUrl.substring(mUrl.lastIndexOf("/") + 1), length);
            // A paused or failed download returns a value below 100, so no MD5 is computed and
            // onPostExecute reports nothing.
            if (exceptionFlag == 100) {
                // 下载完成，计算文件的MD5
                file = new File(mFilePath);
                apkMd5 = Util.getFileMD5(file);
				System.out.println("================MD5：" + apkMd5);
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return exceptionFlag;
    }

    @Override
    protected void onPostExecute(Integer result) {

        super.onPostExecute(result);
        //执行成功
        if (result == 100) {
            //设置进度
            mOnDownloadStatusListener.onProgress(result, mUrl, mFileSize);
            //完成任务
            mOnDownloadStatusListener.onOverTask(result, mUrl, mFilePath,
                    apkMd5);
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        // Forwards at most one update per 500 ms. A value of 100 passes this test but is dropped
        // by the next check, so completion reaches the listener only through onPostExecute.
        if ((System.currentTimeMillis() - mLastTime >= 500 || values[0] == 100)
                && values[0] >= 0) {
            mLastTime = System.currentTimeMillis();
            if (values[0] < 0 || values[0] >= 100)
                return;
            // 限制回调频率，避免频繁回调
            mOnDownloadStatusListener.onProgress(values[0], mUrl, mFileSize);
        }
    }

    /**
     * Callbacks from onPostExecute and onProgressUpdate run on the UI thread, while onException is
     * called from the download thread.
     */
    public interface OnDownloadStatusListener {
        public void onOverTask(int code, String url, String filePath, String md5);

        public void onProgress(int precent, String url, long fileSize);

        public void onException();
    }


    /**
     * Returns the percentage reached, 100 when the local file already matches the size, or the
     * last value if an exception occurs.
     */
    private int doDownloadTheFile(String path, String fileName, long length) {
        int flag = 0;
        publishProgress(0);//更新进度，0代表进度为0
        InputStream is = null;
        RandomAccessFile rafd = null;
        try {
            DefaultHttpClient httpClient = new DefaultHttpClient();
            HttpGet httpGet = new HttpGet(path);

            //如果没拿到文件大小，需要自己拿
            if (mFileSize <= 0) {
                HttpURLConnection conn = (HttpURLConnection) new URL(path).openConnection();
                conn.setConnectTimeout(10000);
                conn.setReadTimeout(10000);
                //获取到进行下载的文件的大小
                mFileSize = conn.getContentLength();
            }
            // 本地文件已完整
            if (mFileSize != 0 && mFileSize == length) {
                // Skips the request entirely, and the caller still hashes the existing file.
                return 100;
            }

            // 本地文件比目标文件大，删除后重新下载
            if (length > mFileSize) {
                File file = new File(mFilePath);
                if (file.exists()) {
                    file.delete();// 删除目标文件
                    length = 0;
                }
            }
            // Asks the server only for the bytes after those already on disk.
            httpGet.addHeader(
                    new BasicHeader("Range", "bytes=" + length + "-" + mFileSize)
            );
            HttpResponse response = httpClient.execute(httpGet);

            is = response.getEntity().getContent();
            if (is == null) {
                throw new RuntimeException("stream is null");
            } else {
                File file = new File(mFileDir);
                if (file.exists() == false) {
                    File dir = new File(mFileDir);
                    dir.mkdir();
                }
                File f = new File(mFilePath);
                rafd = new RandomAccessFile(f, "rw");
                // Positions writes after the kept bytes, so resumed data is appended rather than
                // overwriting.
                rafd.seek(length);
                byte[] buf = new byte[1024];
                int ch = -1;
                long process = 0;
                while (!pauseFlag && (ch = is.read(buf)) > 0) {
                    rafd.write(buf, 0, ch);
                    process += ch;
                    // Counts resumed bytes too, for example 400 kept plus 100 new of 1000 gives
                    // 50.
                    flag = (int) ((process + length) * 100 / mFileSize);

                    publishProgress(flag);
                }
                return flag;
            }
        } catch (Exception e) {
            // The listener is told of the failure here, and the flag reached so far is still
            // returned.
            mOnDownloadStatusListener.onException();
            e.printStackTrace();

        } finally {
            try {
                is.close();
                rafd.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return flag;
    }

    /**
     * Also set by the caller to false before a later task resumes the same file.
     */
    public void setPuase(boolean flag) {
        pauseFlag = flag;
    }

}
