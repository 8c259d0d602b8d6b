/*
 * Runs on a worker thread started by the manager and streams the update package from the manager's
 * download URL into a fixed file under the update directory. After each read it stores a
 * percentage in the manager's shared progress field and posts message 1 to the manager's handler.
 * At end of stream it posts message 2, which makes the handler close the dialog and install the
 * file. A set cancelled flag ends the loop after the current chunk is written, without posting
 * message 2.
 */
package com.tormelia.account;

import com.networkbench.agent.impl.instrumentation.NBSInstrumentation;
import com.tormelia.common.AppLog;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

final class DownloadTask implements Runnable {
    final UpdateManager manager;

    DownloadTask(UpdateManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        URL un;
        HttpURLConnection conn = null;
        InputStream in = null;
        FileOutputStream out = null;
        try {
            un = new URL(UpdateManager.updateUrl);
            conn = (HttpURLConnection) NBSInstrumentation.openConnection(un.openConnection());
            // Asks for an unencoded body so the reported content length matches the bytes actually
            // read, which keeps the percentage meaningful.
            conn.setRequestProperty("Accept-Encoding", "identity");
            conn.connect();
            AppLog.debug("UpdateManager", " conn.getContentLength()=" + conn.getContentLength());
            in = conn.getInputStream();
            // The update directory is created on demand before the output file is opened inside
            // it.
            File dir = new File(UpdateManager.updateDir);
            if (!dir.exists()) {
                dir.mkdirs();
            }

            File mGengxinfile = new File(UpdateManager.apkPath);
            out = new FileOutputStream(mGengxinfile);
            int total = 0;
            int len;
            int fileSize = conn.getContentLength();
            byte[] temp = new byte[1024];
            while (true) {
                len = in.read(temp);
                total += len;
                // The percentage is bytes so far over the content length; for example 3072 of
                // 10240 bytes gives 30.0, stored as 30.
                float d = ((((float) total) / ((float) fileSize))) * 100;
                manager.progress = ((int) d);
                manager.handler.sendEmptyMessage(1);
                // A read of zero or less marks end of stream, and message 2 is posted only here,
                // so a cancelled or failed download never reaches installation.
                if (len <= 0) {
                    manager.handler.sendEmptyMessage(2);
                    break;
                }
                out.write(temp, 0, len);
                if (manager.cancelled) {
                    break;
                }
            }

            out.close();
            in.close();
        } catch (MalformedURLException eUrl) {
            eUrl.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The finally block closes both streams and drops the connection on every path,
            // including the I/O errors caught above.
            closeQuietly(out);
            closeQuietly(in);
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Closes a possibly null stream and swallows any close error, so one failed close does not
     * skip the rest of the cleanup.
     */
    private static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }
}
