/*
 * Fetches one url on a background thread and streams it into the file at taskData.destinationPath,
 * creating missing parent folders first. The caller gets an instance from fetchOne, must call
 * setTask before execute, and passes the url as the first argument; any further arguments are
 * ignored. As bytes arrive, doInBackground publishes percentages, and onProgressUpdate turns each
 * one into a message on the main thread. onPostExecute then sends the finish message. Both
 * messages go to taskData.callBack with taskData as msg.obj.
 */
package com.renribex.jzsj.gamehk;

import android.os.AsyncTask;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one url to taskData.destinationPath; progress (percent in arg1) is reported as 1001,
 * the end as 1000, both through taskData.callBack.
 */
class DownloadTask extends AsyncTask<String, Integer, Boolean> {
    private TaskData taskData;

    /**
     * Returns a new instance on each call, since an AsyncTask can be executed only once.
     */
    static DownloadTask fetchOne() {
        return new DownloadTask();
    }

    void setTask(TaskData taskData) {
        this.taskData = taskData;
    }

    @Override
    protected Boolean doInBackground(String... urls) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(urls[0]).openConnection();
            // This is -1 when the server sends no length; progress is then skipped and only the
            // finish message goes out.
            int total = connection.getContentLength();
            File file = new File(taskData.destinationPath);
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            InputStream is = connection.getInputStream();
            OutputStream os = null;
            try {
                os = new FileOutputStream(file);
                byte[] buf = new byte[8192];
                long done = 0;
                int len;
                while ((len = is.read(buf)) != -1) {
                    os.write(buf, 0, len);
                    done += len;
                    if (total > 0) {
                        // Example: total 2000 and done 500 give 500*100/2000 = 25; done is a long,
                        // so the product does not overflow int on large files.
                        publishProgress((int) (done * 100 / total));
                    }
                }
            } finally {
                if (os != null) {
                    os.close();
                }
                is.close();
            }
            return true;
        } catch (IOException e) {
            Log.e("DownloadTask", urls[0] + " " + e.getMessage());
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        Message msg = Message.obtain();
        msg.what = 1001;
        msg.arg1 = values[0];
        msg.obj = taskData;
        taskData.callBack.onCallBack(msg, taskData);
    }

    @Override
    protected void onPostExecute(Boolean ok) {
        // Reported even when the download failed, so the queue goes on with the next task.
        Message msg = Message.obtain();
        msg.what = 1000;
        msg.obj = taskData;
        taskData.callBack.onCallBack(msg, taskData);
    }
}
