/*
 * Each command goes through send, which wraps the name and params in a message with id 7 and waits
 * up to 5 s for the reply the callback queues. Replies are then compared as text of the form 'name
 * ok json' or 'name error json'. A local HTTP server serves the five bytes "hello" at /a.txt for
 * saveFile. FileApi is rooted at a folder inside a fresh temporary folder, so the tests can check
 * the disk directly and place files just outside the root.
 */
package com.ironsource.sdk.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import filesystem.FileManager;

@RunWith(RobolectricTestRunner.class)
public class FileApiTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * A blocking queue lets send wait for a reply whichever thread delivers it.
     */
    private final BlockingQueue<String> replies = new LinkedBlockingQueue<>();
    private HttpServer server;
    private String baseUrl;
    private File root;
    private FileApi api;

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/a.txt", exchange -> {
            exchange.sendResponseHeaders(200, 5);
            exchange.getResponseBody().write("hello".getBytes());
            exchange.close();
        });
        server.start();
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
        root = tmp.newFolder("root");
        api = new FileApi(root.getPath(), new FileManager());
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private String send(String name, String params) throws Exception {
        // Lenient org.json syntax: keys are unquoted and strings single-quoted, as in the params
        // the tests pass.
        api.handleCommand(new JSONObject("{id:7,name:" + name + ",params:" + params + "}"),
                (command, success, response) -> replies.add(command + (success ? " ok " : " error ") + response));
        // A missing reply comes back as null after 5 s, and the caller's comparison then fails.
        return replies.poll(5, TimeUnit.SECONDS);
    }

    private static JSONObject result(String reply) throws Exception {
        assertTrue(reply, reply.contains(" ok "));
        // Reads from the first '{', skipping the 'name ok ' prefix.
        return new JSONObject(reply.substring(reply.indexOf('{'))).getJSONObject("result");
    }

    private static String error(String name, String message) {
        return name + " error {\"id\":7,\"errMsg\":\"" + message + "\"}";
    }

    @Test
    public void commandsActOnFilesUnderRoot() throws Exception {
        // Left unclosed so each command can append its own params or just '}'.
        String file = "{filePath:'cache',fileName:'a.txt'";
        assertEquals("a.txt", result(send("saveFile", file + ",fileUrl:'" + baseUrl + "/a.txt'}")).getString("name"));
        assertEquals("hello", new String(Files.readAllBytes(new File(root, "cache/a.txt").toPath())));
        // 86400000 ms is one day after the epoch; the reply must carry it back as lastModified.
        assertEquals(86400000L, result(send("updateAttributesOfFile",
                file + ",attributesToUpdate:{lastModified:86400000}}")).getLong("lastModified"));
        assertEquals("a.txt", result(send("getFiles", "{folderPath:'cache'}"))
                .getJSONArray("files").getJSONObject(0).getString("name"));
        // At this point the root holds only the five-byte a.txt, so the total is 5.
        assertEquals("getTotalSizeOfFiles ok {\"id\":7,\"result\":5}", send("getTotalSizeOfFiles", "{folderPath:'.'}"));
        result(send("deleteFile", file + "}"));
        assertFalse(new File(root, "cache/a.txt").exists());
        result(send("deleteFolder", "{folderPath:'cache'}"));
        assertFalse(new File(root, "cache").exists());
    }

    @Test
    public void pathsOutsideRootAreRejected() throws Exception {
        // A sibling whose name begins with the root's name, so a path check by string prefix alone
        // would count it as inside.
        File sibling = tmp.newFile("root2");
        String outside = "Path is outside of the root directory";
        assertEquals(error("deleteFile", outside), send("deleteFile", "{filePath:'..',fileName:'root2'}"));
        assertEquals(error("deleteFile", outside), send("deleteFile", "{filePath:'.',fileName:'../root2'}"));
        assertEquals(error("deleteFolder", outside), send("deleteFolder", "{folderPath:'../root2'}"));
        assertTrue(sibling.exists());
    }

    @Test
    public void failuresAreReportedAndUnknownCommandsIgnored() throws Exception {
        assertEquals(error("deleteFile", "Missing params for file"), send("deleteFile", "{filePath:'.'}"));
        assertEquals(error("getFiles", "Missing params for folder"), send("getFiles", "{}"));
        assertEquals(error("deleteFile", "No such file a.txt"), send("deleteFile", "{filePath:'.',fileName:'a.txt'}"));
        // The server has no context for /gone.txt and answers 404; no file may be left behind.
        assertEquals(error("saveFile", "Download failed with HTTP 404"),
                send("saveFile", "{filePath:'.',fileName:'a.txt',fileUrl:'" + baseUrl + "/gone.txt'}"));
        assertFalse(new File(root, "a.txt").exists());
        api.handleCommand(new JSONObject("{name:renameFile}"), (command, success, response) -> replies.add(command));
        assertTrue(replies.isEmpty());
    }
}
