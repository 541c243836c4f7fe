/*
 * Checks a server for a newer app version and downloads the update package, leaving the reactions
 * to subclasses through the abstract callbacks. checkUpdate builds a signed query and sends it on
 * a worker thread, then hands the response to onCheckComplete. startDownload needs downloadUrl and
 * fileSuffix to hold values other than their "-1" initial references before it is called, and
 * streams the file on another worker thread. The shared state field lets only one check or
 * download run at a time, and each worker sets it back to NONE when it finishes. downloadFile
 * resumes partial files with an HTTP Range header, falls back to retryDownload on exceptions, and
 * stops early once cancelDownload clears keepDownloading.
 */
package com.rensaRio.rensaRioSoftwareUpdateLib;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;

/**
 * AppUpdater类，封装了更新的核心代码，包括应用更新的查询和应用更新包下载的方法
 */
public abstract class AppUpdater {

    /**
     * 保存当前运行、更新、下载进程的状态
     */
    protected Constants.RunningState state = Constants.RunningState.NONE;

    /**
     * 保存版本名
     */
    protected String versionName = "-1";

    /**
     * 保存服务器上版本号——用于请求用
     */
    protected String remoteVersion = "-1";

    /**
     * 要下载的文件名，不包含后缀名
     */
    protected String fileBaseName = "-1";

    /**
     * 保存下载保存路径
     */
    protected String savePath = "-1";

    /**
     * 要更新版本的下载地址
     */
    protected String downloadUrl = "-1";

    /**
     * 文件后缀
     */
    protected String fileSuffix = "-1";

    /**
     * 应用名
     */
    protected String appName = "-1";

    /**
     * 保存下载进度值
     */
    protected int progressValue = 0;

    /**
     * 保存当前升级类型
     */
    protected Constants.UpdateType updateType = Constants.UpdateType.Normal;

    /**
     * 服务器更新请求地址
     */
    private String updateUrl = "http://download.updates.example/updateVersion";

    /**
     * 保存当前查询参数
     */
    private String queryString = "-1";


    /**
     * 保存请求更新信息的回调
     */
    protected UpdateTypes.CheckCallback checkCallback;

    /**
     * 保持下载进度的回调
     */
    protected UpdateTypes.DownloadCallback downloadCallback;

    /**
     * 保存更新信息实体
     */
    protected UpdateTypes.UpdateInfo updateInfo;

    /**
     * 当进度更新的回调
     */
    protected abstract void onProgress(long length);

    /**
     * 保存是否继续下载
     */
    private volatile boolean keepDownloading;


    /**
     * 当版本检测到更新后，调用此方法
     */
    public abstract boolean shouldUpdate(UpdateTypes.UpdateInfo info);

    /**
     * 开始检测版本更新
     */
    public boolean checkUpdate(String appName, String versionName, int versionCode, UpdateTypes.CheckCallback callback) {
        // If a check or download is already running, return false and do nothing. Only the worker
        // thread or reset sets state back to NONE.
        if (state != Constants.RunningState.NONE) {
            return false;
        }
        this.appName = appName;
        this.versionName = versionName;
        state = Constants.RunningState.CHECHING;
        checkCallback = callback;
        final long timeStamp = System.currentTimeMillis();
        // A versionCode of -1 is sent as 0, both in the signature and in verNo.
        int vertion = versionCode == -1 ? 0 : versionCode;
        // This is string concatenation, not arithmetic. For appName "demo" and versionCode 5 it
        // gives "demo51<timestamp>YOUR_SIGN_KEY", and the 1 matches type=1 in the query.
        String temp = appName + vertion + 1 + timeStamp + "YOUR_SIGN_KEY";
        String md5 = toMd5(temp);
        queryString = "appName=" + appName + "&verNo=" + vertion + "&time=" + timeStamp + "&type=1&sign=" + md5;
        // The request runs off the calling thread, so onCheckComplete is invoked on this worker
        // thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = VersionRequester.request(updateUrl, queryString);
                // A null or empty response counts as failure, and that result is still passed
                // through.
                if (!TextUtils.isEmpty(result)) {
                    onCheckComplete(true, result);
                } else {
                    onCheckComplete(false, result);
                }
                // State is cleared only after onCheckComplete returns. A startDownload call made
                // from inside onCheckComplete therefore still sees CHECHING and returns false.
                state = Constants.RunningState.NONE;
            }
        }).start();
        return true;
    }

    /**
     * Clears the update fields. Callbacks, updateInfo, updateUrl, keepDownloading and continueTime
     * are left untouched.
     */
    public void reset() {
        state = Constants.RunningState.NONE;
        versionName = "-1";
        remoteVersion = "-1";
        fileBaseName = "-1";
        savePath = "-1";
        downloadUrl = "-1";
        fileSuffix = "-1";
        updateType = Constants.UpdateType.Normal;
        queryString = "-1";
        appName = "-1";
        progressValue = 0;
    }

    /**
     * 检测更新的请求完成后调用此方法
     */
    protected abstract void onCheckComplete(boolean isSuccess, String result);

    /**
     * 开始下载应用更新包
     */
    public boolean startDownload(final Context context, String fileBaseName, UpdateTypes.DownloadCallback callback) {
        if (state != Constants.RunningState.NONE) {
            return false;
        }
        downloadCallback = callback;
        state = Constants.RunningState.DOWNLOAD;
        // The check compares references against the "-1" literal that both fields start with and
        // that reset restores.
        if (downloadUrl != "-1" && fileSuffix != "-1") {
            this.fileBaseName = fileBaseName;
            // The two parts are joined with no separator, so "/sdcard/app" plus ".apk" gives
            // "/sdcard/app.apk".
            savePath = fileBaseName + fileSuffix;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (downloadFile(context, downloadUrl, savePath)) {
                        // downloadFile also returns true when cancelDownload stopped the loop. The
                        // flag tells a finished download from a cancelled one, and a cancel resets
                        // all fields without reporting completion.
                        if (keepDownloading) {
                            onDownloadComplete(true, savePath);
                        } else {
                            reset();
                        }

                    } else {
                        onDownloadComplete(false, "");
                    }
                    // Runs after reset as well, so state always ends at NONE once the worker is
                    // done.
                    state = Constants.RunningState.NONE;
                }
            }).start();
            return true;
        }
        // State goes back to NONE so a missing URL or suffix does not block later calls.
        state = Constants.RunningState.NONE;
        return false;
    }

    /**
     * Returns true when the stream was read to its end or stopped by a cancel. Returns false on a
     * non-200/206 response, on a file-creation failure, or when the retries run out.
     */
    protected boolean downloadFile(Context context, String downloadUrl, String filePath) {
        // Set at the start of each attempt, so a cancel issued before the download begins is
        // overwritten.
        keepDownloading = true;
        HttpURLConnection connection = null;
        BufferedInputStream bis = null;
        BufferedOutputStream bos = null;
        File localFile = new File(filePath);
        if (!localFile.exists()) {
            try {
                localFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }
        InputStream is = null;
        RandomAccessFile rasf = null;
        try {
            URL url = new URL(downloadUrl);
            connection = (HttpURLConnection) url.openConnection();
            connection.setAllowUserInteraction(true);
            // The length of a file already on disk becomes the resume offset.
            long cacheSize = localFile.length();
            connection.setUseCaches(false);
            if (cacheSize > 0) {
                // With 40000 bytes already saved, this asks for "bytes=40000-", meaning everything
                // from that offset on.
                connection.setRequestProperty("Range", "bytes=" + cacheSize + "-");
            }
            Log.i("download", "size is " + cacheSize + "/" + connection.getContentLength() + "/" + filePath + "/" + downloadUrl);
            int responseCode = connection.getResponseCode();
            // Any other response code skips the retry path and ends in return false.
            if (responseCode == HttpURLConnection.HTTP_OK || responseCode == HttpURLConnection.HTTP_PARTIAL) {
                is = connection.getInputStream();
                byte[] bs = new byte[1024];
                int len;
                // When external storage is mounted, the bytes go into filePath itself. Otherwise
                // they go to an app-private file with the same name, written from the start.
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    rasf = new RandomAccessFile(localFile, "rws");
                    // A 200 means the server sent the whole file despite the Range header, so the
                    // file is truncated and written from offset 0. A 206 appends at cacheSize.
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        cacheSize = 0;
                        rasf.setLength(0);
                    }
                    rasf.seek(cacheSize);
                    // Progress counts the whole file, not just this request. With 40000 bytes
                    // cached, the first 1024-byte chunk reports 41024.
                    int downSum = (int) cacheSize;
                    // The flag is read before every chunk, so a cancel takes effect after the
                    // current write at the latest.
                    while (keepDownloading && (len = is.read(bs)) != -1) {
                        rasf.write(bs, 0, len);
                        downSum += len;
                        onProgress(downSum);
                    }
                } else {
                    // This branch never resumes, so progress starts at 0.
                    int downSum = 0;
                    String fileName = filePath.substring(filePath.lastIndexOf(File.separator) + 1);
                    bos = new BufferedOutputStream(context.openFileOutput(fileName, Context.MODE_WORLD_READABLE));
                    // savePath is redirected here, and startDownload then reports this private
                    // path to onDownloadComplete.
                    savePath = context.getFileStreamPath(fileName).getAbsolutePath();
                    while (keepDownloading && (len = is.read(bs)) != -1) {
                        bos.write(bs, 0, len);
                        downSum += len;
                        onProgress(downSum);
                        bos.flush();
                    }
                }
                return true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            // Any exception, including one in the middle of the stream, goes to retryDownload.
            // This attempt's streams close only after that call returns, because finally runs
            // after the return value is computed.
            return retryDownload(context, downloadUrl, filePath);
        } finally {
            try {
                if (null != bis) {
                    bis.close();
                }
                if (null != bos) {
                    bos.close();
                }
                if (null != is) {
                    is.close();
                }
                if (null != rasf) {
                    rasf.close();
                }
                if (null != connection) {
                    connection.disconnect();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * 保存当前继续下载尝试次数
     */
    protected int continueTime = 0;

    /**
     * Repeats the download steps of downloadFile while counting attempts in continueTime. Bytes
     * already written stay in the file, so a retry to mounted external storage resumes from them.
     */
    private boolean retryDownload(Context context, String downloadUrl, String filePath) {
        keepDownloading = true;
        HttpURLConnection connection = null;
        BufferedInputStream bis = null;
        BufferedOutputStream bos = null;
        File localFile = new File(filePath);
        if (!localFile.exists()) {
            try {
                localFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }
        InputStream is = null;
        RandomAccessFile rasf = null;
        continueTime++;
        // Counting runs 1, 2, 3. The third call resets the counter and returns false, so at most
        // two retries follow the first failure.
        if (continueTime == 3) {
            continueTime = 0;
            return false;
        }
        Log.e("what is the fucking continuetime", "continueTime" + continueTime);

        try {
            URL url = new URL(downloadUrl);
            connection = (HttpURLConnection) url.openConnection();
            connection.setAllowUserInteraction(true);
            long cacheSize = localFile.length();
            connection.setUseCaches(false);
            if (cacheSize > 0) {
                connection.setRequestProperty("Range", "bytes=" + cacheSize + "-");
            }
            Log.i("download", "size is " + cacheSize + "/" + connection.getContentLength() + "/" + filePath + "/" + downloadUrl);
            int responseCode = connection.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK || responseCode == HttpURLConnection.HTTP_PARTIAL) {
                is = connection.getInputStream();
                byte[] bs = new byte[1024];
                int len;
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    rasf = new RandomAccessFile(localFile, "rws");
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        cacheSize = 0;
                        rasf.setLength(0);
                    }
                    rasf.seek(cacheSize);
                    int downSum = (int) cacheSize;
                    while (keepDownloading && (len = is.read(bs)) != -1) {
                        rasf.write(bs, 0, len);
                        downSum += len;
                        onProgress(downSum);
                    }
                } else {
                    int downSum = 0;
                    String fileName = filePath.substring(filePath.lastIndexOf(File.separator) + 1);
                    bos = new BufferedOutputStream(context.openFileOutput(fileName, Context.MODE_WORLD_READABLE));
                    savePath = context.getFileStreamPath(fileName).getAbsolutePath();
                    while (keepDownloading && (len = is.read(bs)) != -1) {
                        bos.write(bs, 0, len);
                        downSum += len;
                        onProgress(downSum);
                        bos.flush();
                    }
                }
                // A successful read clears the counter so the next download starts with a full set
                // of retries.
                continueTime = 0;
                return true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            // The retry calls itself, and each attempt keeps its connection open until the deeper
            // calls return.
            return retryDownload(context, downloadUrl, filePath);
        } finally {
            try {
                if (null != bis) {
                    bis.close();
                }
                if (null != bos) {
                    bos.close();
                }
                if (null != is) {
                    is.close();
                }
                if (null != rasf) {
                    rasf.close();
                }
                if (null != connection) {
                    connection.disconnect();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return false;
    }


    /**
     * 当更新包下载完成后调用该方法
     *
     * @param isSuccess 是否更新包下载成功
     */
    protected abstract void onDownloadComplete(boolean isSuccess, String savePath);

    /**
     * Only clears the flag. A running loop ends at its next check, and the download method then
     * returns true.
     */
    public void cancelDownload() {
        if (keepDownloading) {
            keepDownloading = false;
        }
    }

    /**
     * Hashes the UTF-8 bytes with MD5 and returns 32 lowercase hex characters. Returns null if the
     * digest or encoding throws.
     */
    protected String toMd5(String text) {
        MessageDigest digest = null;
        try {
            digest = MessageDigest.getInstance("MD5");
            byte[] result = digest.digest(text.getBytes("UTF-8"));
            StringBuilder builder = new StringBuilder();
            for (byte b : result) {
                // "%2h" pads with a space, replaced by '0' below
                builder.append(String.format("%2h", b & 0xff));
            }
            // For the byte 0x0a, "%2h" yields " a", which becomes "0a" here, so every byte takes
            // exactly two characters.
            return builder.toString().replace(' ', '0').toLowerCase();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
