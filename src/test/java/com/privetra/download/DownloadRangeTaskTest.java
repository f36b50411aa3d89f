package com.privetra.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** A part resumes from its record file: it asks only for the missing bytes and completes the file. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DownloadRangeTaskTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final byte[] content = new byte[10000];
    private final List<String> ranges = new ArrayList<>();
    private HttpServer server;
    private URL url;

    @Before
    public void startServer() throws Exception {
        for (int i = 0; i < content.length; i++) {
            content[i] = (byte) (i * 31 + 7);
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/font.zip", exchange -> {
            String range = exchange.getRequestHeaders().getFirst("Range");
            ranges.add(range);
            Matcher m = Pattern.compile("bytes=(\\d+)-(\\d+)").matcher(range == null ? "" : range);
            if (!m.matches()) {
                exchange.sendResponseHeaders(200, content.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(content);
                }
                return;
            }
            int from = Integer.parseInt(m.group(1));
            int to = Integer.parseInt(m.group(2));
            exchange.getResponseHeaders().add("Content-Range", "bytes " + from + "-" + to + "/" + content.length);
            exchange.sendResponseHeaders(206, to - from + 1);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(content, from, to - from + 1);
            }
        });
        server.start();
        url = new URL("http://127.0.0.1:" + server.getAddress().getPort() + "/font.zip");
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void resumesPartialFileFromRecord() throws Exception {
        File target = tmp.newFile("font.zip");
        byte[] partial = new byte[content.length];
        System.arraycopy(content, 0, partial, 0, 4000);
        Files.write(target.toPath(), partial);
        File record = tmp.newFile("font_0.txt");
        Files.write(record.toPath(), "4000".getBytes(StandardCharsets.US_ASCII));

        DownloadRangeTask task = new DownloadRangeTask(0, url, 0, content.length - 1, target,
                (end, offset) -> { }, record);

        assertEquals(Integer.valueOf(206), task.download());
        assertEquals("bytes=4000-9999", ranges.get(0));
        assertArrayEquals(content, Files.readAllBytes(target.toPath()));
        // the record counts from the part's start, so a second interruption still resumes right
        assertEquals("10000", new String(Files.readAllBytes(record.toPath()), StandardCharsets.US_ASCII).trim());
    }

    @Test
    public void serverIgnoringRangeLeavesFileUntouched() throws Exception {
        server.removeContext("/font.zip");
        server.createContext("/font.zip", exchange -> {
            exchange.sendResponseHeaders(200, content.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(content);
            }
        });
        File target = tmp.newFile("font.zip");
        Files.write(target.toPath(), new byte[content.length]);

        DownloadRangeTask task = new DownloadRangeTask(0, url, 0, content.length - 1, target,
                (end, offset) -> { }, new File(tmp.getRoot(), "font_0.txt"));

        assertEquals(Integer.valueOf(200), task.download());
        assertArrayEquals(new byte[content.length], Files.readAllBytes(target.toPath()));
    }
}
