/*
 * FileApi is rooted at the temporary folder and wrapped in a WebController.NativeApi whose reply
 * callback records 'command success', and NativeApiBridge sits in front of it. Every test sends
 * the same deleteFile message for a.txt, so whether that file survives shows whether the message
 * reached FileApi.
 */
package com.ironsource.sdk.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.security.AccessControlException;
import java.util.ArrayList;
import java.util.List;

import filesystem.FileManager;

@RunWith(RobolectricTestRunner.class)
public class NativeApiBridgeTest {
    /**
     * filePath '.' names the root itself, where setUp creates a.txt.
     */
    private static final String DELETE = "{id:1,name:deleteFile,params:{filePath:'.',fileName:'a.txt'}}";
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final List<String> replies = new ArrayList<>();
    private File file;
    private NativeApiBridge bridge;

    @Before
    public void setUp() throws Exception {
        file = tmp.newFile("a.txt");
        FileApi fileApi = new FileApi(tmp.getRoot().getPath(), new FileManager());
        bridge = new NativeApiBridge(new WebController.NativeApi(fileApi,
                (command, success, response) -> replies.add(command + " " + success)));
    }

    @Test
    public void forwardedMessageReachesFileApi() {
        bridge.forwardToNativeApi(DELETE);
        assertEquals("[deleteFile true]", replies.toString());
        assertFalse(file.exists());
    }

    @Test
    public void javascriptMethodIsInvokedByName() throws Exception {
        bridge.invokeNativeMethod("handleMessage", DELETE);
        assertEquals("[deleteFile true]", replies.toString());
        assertFalse(file.exists());
    }

    @Test
    public void onlyJavascriptMethodsMayBeInvoked() {
        // toCommand is expected to exist yet be refused with AccessControlException, while a name
        // with no method gives NoSuchMethodException; neither may delete the file or reply.
        assertThrows(AccessControlException.class, () -> bridge.invokeNativeMethod("toCommand", DELETE));
        assertThrows(NoSuchMethodException.class, () -> bridge.invokeNativeMethod("deleteFile", DELETE));
        assertTrue(file.exists());
        assertTrue(replies.isEmpty());
    }

    @Test
    public void withoutNativeApiMessagesAreDropped() throws Exception {
        // With a null NativeApi both entry points are expected to return quietly, leaving the file
        // in place.
        NativeApiBridge unbound = new NativeApiBridge(null);
        unbound.forwardToNativeApi(DELETE);
        unbound.invokeNativeMethod("handleMessage", DELETE);
        assertTrue(file.exists());
    }
}
