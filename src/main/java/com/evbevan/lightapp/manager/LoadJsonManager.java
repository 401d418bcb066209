/*
 * Downloads a set of json files into the directory FileManager gives, one at a time, and tells a
 * listener when the whole run ends. downLoad puts name-to-url pairs into a shared HashMap queue
 * and starts downloadDatabaseInQueue unless a LoadDownTask is already working. That method takes
 * one entry off the queue and runs a LoadDownTask for it, and the task's onPostExecute calls it
 * again with the result, so files follow each other until the queue is empty or one fails.
 * clearDownLoad ends each normal run by dropping the queue and calling onDownLoadFinished, and
 * cancelTask ends a run early as failed.
 */
package com.evbevan.lightapp.manager;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.os.Build;

import com.evbevan.lightapp.utils.LogUtils;
import com.evbevan.lightapp.utils.Utils;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.conn.ConnectTimeoutException;

/**
 * Downloads json data files one after another
 */
public class LoadJsonManager {
    /**
     * pending downloads, json file name to url
     */
    private Map<String, String> mQueue;
    private Context context;
    private FileManager fileManager;
    /**
     * Connection timeout in milliseconds for each server download; the read timeout below allows
     * 15 seconds for each blocking read.
     */
    private static final int DEFAULT_CONNECT_TIMEOUT = 5000;
    private static final int DEFAULT_READ_TIMEOUT = 15000;
    /**
     * The task for the file now being fetched; downloadDatabaseInQueue replaces it for each new
     * file.
     */
    private LoadDownTask loadDownTask;
    private LoadJsonEventListener loadJsonEventListener;
    private static final String TAG = "LoadJsonManager";

    public void setLoadJsonEventListener(LoadJsonEventListener loadJsonEventListener) {
        this.loadJsonEventListener = loadJsonEventListener;
    }

    public LoadJsonManager(Context context) {
        this.context = context;
        this.fileManager = FileManager.getInstance(context);
    }

    /**
     * download file
     *
     * @param fileNames json file name
     * @param fileUrls  json file url
     * @throws Exception
     */
    public void downLoad(String fileNames[], String fileUrls[]) throws Exception {
        // A null or empty array makes the call do nothing: nothing is queued and the listener is
        // not called.
        if (fileNames == null || fileNames.length == 0 || fileUrls == null || fileUrls.length == 0) {
            return;
        }

        // The queue is created lazily because clearDownLoad sets it to null at the end of every
        // run.
        if (mQueue == null) {
            mQueue = new HashMap<String, String>();
        }

        // With 3 names and 2 urls, i takes the values 0 and 1, then at i = 2 the check 2 > 1 stops
        // the loop. A name that gives an existing key replaces that key's url, so the file is
        // fetched once.
        for (int i = 0; i < fileNames.length; i++) {

            // names without a matching url are skipped
            if (i > fileUrls.length - 1)
                break;

            //put fileUrls in queue
            mQueue.put(Utils.handleJsonFileName(fileNames[i]), fileUrls[i]);
        }

        // onPreExecute is called on every call that gets this far, including one that only adds
        // files to a running download.
        if (null != loadJsonEventListener) {
            loadJsonEventListener.onPreExecute();
        }
        // A file still downloading goes on, and its task then takes the added files from the queue.
        if (null != loadDownTask && loadDownTask.getStatus() != AsyncTask.Status.FINISHED && !loadDownTask.isCancelled()) {
            return;
        }
        // Passing true gets past the failure check so the first queued file starts.
        downloadDatabaseInQueue(true);
    }

    public void downLoad(String fileName, String fileUrl) throws Exception {
        String[] names = {fileName};
        String[] urls = {fileUrl};
        downLoad(names, urls);

    }

    private void clearDownLoad(boolean isSuccess) {
        if (mQueue != null) {
            mQueue.clear();
            mQueue = null;
        }

        if (loadJsonEventListener != null) {
            loadJsonEventListener.onDownLoadFinished(isSuccess);
        }
    }

    /**
     * Called with true from downLoad and with each task's result from onPostExecute. A false
     * result or an empty queue ends the run through clearDownLoad, so one failed file also drops
     * every file still queued.
     */
    private void downloadDatabaseInQueue(boolean isSuccess) {
        if (!isSuccess || mQueue.size() == 0) {
            clearDownLoad(isSuccess);
            return;
        }

        /*get all the name*/
        String[] pathList = mQueue.keySet().toArray(new String[0]);
        // The queue is a HashMap, so the next file is whichever key its iteration gives first, not
        // the order in which the names were passed.
        String fileName = pathList[0];
        String urlPath = mQueue.get(fileName);
        // The entry is removed before its download starts, so the same name added again later is
        // queued anew.
        mQueue.remove(fileName);

        // An empty name or url ends the whole run as failed, not just this entry; the url must be
        // non-empty even for the file copied from assets.
        if (fileName == null || fileName.isEmpty() || urlPath == null || urlPath.isEmpty()) {
            clearDownLoad(false);
            return;
        }

        // if it is loading,cancel it.
        if (null != loadDownTask && loadDownTask.getStatus() != AsyncTask.Status.FINISHED) {
            loadDownTask.cancel(true);
            loadDownTask.cancelTask();
        }
        loadDownTask = new LoadDownTask(fileName, urlPath);
        // From Honeycomb on, plain execute() runs tasks one after another on a shared serial
        // executor; THREAD_POOL_EXECUTOR keeps this download from waiting behind the app's other
        // tasks.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            loadDownTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            loadDownTask.execute();
        }
    }

    /**
     * cancel: a cancelled task runs no onPostExecute, so the run is ended here as failed.
     */
    public void cancelTask() {
        // Only a task that is not FINISHED counts as running; with none, the call changes nothing
        // and the listener is not called.
        if (null != loadDownTask && loadDownTask.getStatus() != AsyncTask.Status.FINISHED) {
            loadDownTask.cancel(true);
            loadDownTask.cancelTask();
            clearDownLoad(false);
        }
    }

    /**
     * Downloads a single json file, then continues with the queue
     */
    private class LoadDownTask extends AsyncTask<Object, Integer, Boolean> {
        private String urlPath;
        private String jsonFile;
        /**
         * Set by cancelTask; checked before the work starts, after it ends and in onPostExecute.
         */
        private boolean mIsCancelled = false;

        public LoadDownTask(String _jsonFile, String _urlpath) {
            jsonFile = _jsonFile;
            urlPath = _urlpath;
        }

        public void cancelTask() {
            mIsCancelled = true;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Object... params) {

            if (mIsCancelled)
                return false;

            boolean isSuccess = true;
            InputStream in = null;
            OutputStream out = null;

            try {
                String outfilename = fileManager.getJsonFilePath() + "/" + jsonFile;

                // Only this one name is copied from the bundled assets folder data/ and its
                // urlPath is never opened; FileOutputStream overwrites the target file either way.
                if (jsonFile.equals("PostMainMenu.json"))/*load from assets*/ {
                    AssetManager assetMgr = context.getAssets();
                    in = assetMgr.open("data/" + jsonFile);
                    out = new FileOutputStream(outfilename);
                    byte buffer[] = new byte[4096];
                    // read returns -1 at the end of the asset; each pass writes only the n bytes
                    // just read.
                    while (true) {
                        int n = in.read(buffer);
                        if (n == -1) {
                            break;
                        }

                        out.write(buffer, 0, n);
                    }
                    out.flush();
                } else  /*load from server*/ {
                    // Both timeouts are set before connect so they apply to this connection; the
                    // body is then streamed to the file in chunks of 4096 bytes.
                    URL url = new URL(urlPath);
                    URLConnection urlConnection = url.openConnection();
                    urlConnection.setConnectTimeout(DEFAULT_CONNECT_TIMEOUT);
                    urlConnection.setReadTimeout(DEFAULT_READ_TIMEOUT);

                    urlConnection.connect();
                    // new downloading files
                    in = new BufferedInputStream(urlConnection.getInputStream());
                    out = new FileOutputStream(outfilename);

                    byte data[] = new byte[4096];
                    int count;
                    while ((count = in.read(data)) != -1) {
                        out.write(data, 0, count);
                    }
                    // flushing output
                    out.flush();
                }

            } catch (ConnectTimeoutException e) {
                LogUtils.i(TAG,"Connect server time out! json file -- > "+jsonFile);
            } catch (Exception e) {
                // Other failures, such as a malformed url or an IO error, mark this file as
                // failed, which ends the run at the next step.
                isSuccess = false;
                LogUtils.i(TAG,"Download json file [" + jsonFile + "] failed!");
            } finally {
                // Each stream is closed separately and close errors are ignored, so a failed close
                // never changes the result.
                if (in != null) {
                    try {
                        in.close();
                    } catch (Exception e) {

                    }
                }
                if (out != null) {
                    try {
                        out.close();
                    } catch (Exception e) {

                    }
                }
            }

            // A cancel that arrives while the bytes are being copied still turns the result into a
            // failure.
            if (mIsCancelled) {
                isSuccess = false;
            }
            return isSuccess;
        }

        @Override
        protected void onPostExecute(Boolean isSuccess) {
            // A flagged task empties the queue and returns without calling the listener, so the
            // chain stops here.
            if (mIsCancelled) {
                if (mQueue != null) {
                    mQueue.clear();
                    mQueue = null;
                }
                return;
            }
            // The next task is created only from here, after this one has finished, which keeps
            // the downloads strictly one after another.
            downloadDatabaseInQueue(isSuccess);
        }
    }

    /**
     * onPreExecute is called once per downLoad call that queues files; onDownLoadFinished is
     * called when a run ends through clearDownLoad.
     */
    public interface LoadJsonEventListener {
        void onDownLoadFinished(boolean isSuccess);

        void onPreExecute();
    }
}
