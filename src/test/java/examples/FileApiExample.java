/*
 * Sends nine messages in order, each through invokeNativeMethod("handleMessage", ...), and prints
 * each with the reply taken from a queue within 5 s, so a missing reply prints null and the loop
 * goes on. The first six act on cache/loop.txt and depend on that order: save, set lastModified,
 * list, total the root, delete the file, then its folder. The last three give errors: a path above
 * the root, deleteFile without fileName, and a download that 404s.
 */
package examples;

import com.ironsource.sdk.controller.FileApi;
import com.ironsource.sdk.controller.NativeApiBridge;
import com.ironsource.sdk.controller.WebController;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import filesystem.FileManager;

// The web layer's file commands go through NativeApiBridge to FileApi; a local server serves the download.
@RunWith(RobolectricTestRunner.class)
public class FileApiExample {

    @Test
    public void fileCommandsFromTheWebLayer() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/loop.txt", exchange -> {
            // Twelve bytes, the total the getTotalSizeOfFiles reply should show while loop.txt is
            // the only file.
            byte[] body = "low end loop".getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        File root = Files.createTempDirectory("fileapi").toFile();
        BlockingQueue<String> replies = new LinkedBlockingQueue<>();
        FileApi fileApi = new FileApi(root.getPath(), new FileManager());
        NativeApiBridge bridge = new NativeApiBridge(new WebController.NativeApi(fileApi,
                (command, success, response) -> replies.add(command + (success ? " ok " : " error ") + response)));
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/loop.txt";
        // In the last message url.replace turns /loop.txt into /gone.txt, which the server has no
        // context for, so it answers 404.
        String[] messages = {
                "{id:1,name:saveFile,params:{filePath:'cache',fileName:'loop.txt',fileUrl:'" + url + "'}}",
                "{id:2,name:updateAttributesOfFile,params:{filePath:'cache',fileName:'loop.txt',"
                        + "attributesToUpdate:{lastModified:86400000}}}",
                "{id:3,name:getFiles,params:{folderPath:'cache'}}",
                "{id:4,name:getTotalSizeOfFiles,params:{folderPath:'.'}}",
                "{id:5,name:deleteFile,params:{filePath:'cache',fileName:'loop.txt'}}",
                "{id:6,name:deleteFolder,params:{folderPath:'cache'}}",
                "{id:7,name:deleteFile,params:{filePath:'..',fileName:'passwd'}}",
                "{id:8,name:deleteFile,params:{filePath:'.'}}",
                "{id:9,name:saveFile,params:{filePath:'.',fileName:'gone.txt',fileUrl:'" + url.replace("loop", "gone") + "'}}"};
        for (String message : messages) {
            System.out.println("web layer sends " + message);
            bridge.invokeNativeMethod("handleMessage", message);
            System.out.println("  reply: " + replies.poll(5, TimeUnit.SECONDS));
        }
        try {
            bridge.invokeNativeMethod("toCommand", messages[0]);
        } catch (SecurityException e) {
            System.out.println("toCommand is not for the web layer: " + e.getMessage());
        }
        server.stop(0);
        // File.delete removes a directory only when it is empty, so the root stays if any command
        // left a file.
        root.delete();
    }
}
