/*
 * Checks QueueLoader against a local HTTP server. The test queues three tasks, the first and third
 * for the same a.zip URL with different target paths, and starts the loader. It then expects
 * messages in queue order, 1001 then 1000 for each distinct URL followed by a single 1002, exactly
 * one request per URL, and each file's body written to the first path given for it.
 */
package com.renribex.jzsj.gamehk;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class QueueLoaderTest {

    @Test
    public void downloadsQueuedFilesInOrderEachUrlOnce() throws Exception {
        List<String> hits = new ArrayList<>();
        // Port 0 lets the OS choose a free port, which is read back to build base.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("localhost"), 0), 0);
        server.createContext("/", ex -> {
            // The request path without its leading slash is the file name, so hits records "a.zip"
            // or "b.zip".
            String name = ex.getRequestURI().getPath().substring(1);
            // Locked because the server handles exchanges on its own threads while the test thread
            // reads the list.
            synchronized (hits) { hits.add(name); }
            byte[] body = ("file " + name).getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        try {
            Context context = RuntimeEnvironment.getApplication();
            String base = "http://localhost:" + server.getAddress().getPort() + "/";
            List<String> messages = new ArrayList<>();
            Handler handler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    // 1002 carries no task, so only the other codes are joined with the URL
                    // trimmed to its file name, e.g. "1001 a.zip".
                    messages.add(msg.what == 1002 ? "1002" : msg.what + " " + ((TaskData) msg.obj).url.substring(base.length()));
                }
            };
            QueueLoader loader = new QueueLoader();
            String[][] tasks = {{"a.zip", "first/a.zip"}, {"b.zip", "second/b.zip"}, {"a.zip", "again/a.zip"}};
            for (String[] task : tasks) {
                TaskData data = new TaskData();
                data.context = context;
                data.url = base + task[0];
                data.destinationPath = new File(context.getFilesDir(), task[1]).getPath();
                data.handler = handler;
                // The loader is its own callback, so it hears about each finished task and can
                // move on to the next.
                data.callBack = loader;
                loader.addTask(data);
            }
            loader.startLoad();
            GameRun.await(() -> messages.contains("1002"));
            // The repeated a.zip task produces no messages of its own.
            assertEquals(List.of("1001 a.zip", "1000 a.zip", "1001 b.zip", "1000 b.zip", "1002"), messages);
            // a.zip is requested only once even though it was queued twice.
            assertEquals(List.of("a.zip", "b.zip"), hits);
            assertEquals("file a.zip", Files.readString(new File(context.getFilesDir(), "first/a.zip").toPath()));
            assertEquals("file b.zip", Files.readString(new File(context.getFilesDir(), "second/b.zip").toPath()));
        } finally {
            server.stop(0);
        }
    }
}
