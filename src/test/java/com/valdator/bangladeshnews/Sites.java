package com.valdator.bangladeshnews;

import com.valdator.bangladeshnews.web.WebReplacement;

import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Test rule: runs the web replacement on a fresh folder, so a test serves the files it writes.
 */
public class Sites extends TemporaryFolder {
    private WebReplacement web;

    @Override
    protected void before() throws Throwable {
        super.before();
        web = WebReplacement.start(getRoot());
    }

    @Override
    protected void after() {
        try {
            web.close();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        super.after();
    }

    /** Serves content at http(s)://hostAndPath, e.g. "www.ittefaq.com.bd/rss.xml". */
    public Sites write(String hostAndPath, String content) throws IOException {
        File file = new File(getRoot(), hostAndPath.endsWith("/") ? hostAndPath + "index" : hostAndPath);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
        return this;
    }

    public int getRequestCount() {
        return web.getRequestCount();
    }
}
