package com.dalsaria.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import com.dalsaria.download2.DownloadEntry;
import com.dalsaria.download2.DownloadStatus;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class DownloadTaskTest {

    @Test
    public void lastAttemptWithWrongFileLengthEnds() throws Exception {
        final AtomicInteger requests = new AtomicInteger();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/app.apk", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // busy for the first two attempts, then the whole file (Range is not served)
                byte[] body = "12345".getBytes("UTF-8");
                boolean busy = requests.incrementAndGet() <= 2;
                exchange.sendResponseHeaders(busy ? 503 : 200, busy ? -1 : body.length);
                OutputStream os = exchange.getResponseBody();
                if (!busy)
                    os.write(body);
                os.close();
            }
        });
        server.start();
        Context context = RuntimeEnvironment.getApplication();
        ShadowStatFs.registerStats(context.getCacheDir(), 100000, 100000, 100000);
        DownloadConfig config = new DownloadConfig.Builder(context).setFolderName("dbUpdate").build();
        DownloadEntry entry = new DownloadEntry("app", "http://127.0.0.1:" + server.getAddress().getPort() + "/app.apk", null, null, null, 0);
        // a longer file left at the download path by an earlier download
        FileOutputStream old = new FileOutputStream(config.getFile(entry.url));
        old.write("0123456789".getBytes("UTF-8"));
        old.close();
        DownloadTask.DownloadListener listener = new DownloadTask.DownloadListener() {
            @Override
            public void onProgress(int currentlength) {
            }

            @Override
            public void onDownloadFinished(DownloadEntry info) {
            }
        };
        Thread download = new Thread(new DownloadTask(entry, listener, config));
        download.start();
        download.join(10000);
        boolean running = download.isAlive();
        server.stop(0);
        download.join(10000);

        assertFalse("download still running after " + requests.get() + " requests", running);
        assertEquals(DownloadStatus.paused, entry.status);
    }
}
