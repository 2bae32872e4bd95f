/*
 * Serves file-system commands that arrive as JSON messages from the web layer, and confines every
 * target to rootDir. handleCommand turns the message into an ApiCommand and resolves the target
 * through getFile or getFolder, which reject paths that resolve outside the root. It then calls
 * the FileManager and answers through a ResponseSender. saveFile replies later through a
 * FileTaskCallback, while the other commands reply before handleCommand returns. Every reply is
 * built by one of the build*Response helpers on top of the command's own response object.
 */
package com.ironsource.sdk.controller;

import java.io.File;

import org.json.JSONObject;

import filesystem.FileHandle;
import filesystem.FileManager;
import commands.ApiCommand;
import downloads.FileTaskCallback;
import errors.FileResult;
import utils.PathUtils;

public class FileApi {

    public String rootDir;
    public FileManager fileManager;

    public FileApi(String rootDir, FileManager fileManager) {
        this.rootDir = rootDir;
        this.fileManager = fileManager;
    }

    /**
     * Any exception thrown while resolving paths or calling the FileManager, including one for
     * missing parameters, is caught and sent as an error carrying the exception's message. A
     * command name that matches none of the cases sends no reply at all.
     */
    public void handleCommand(JSONObject message, WebController.NativeApi.ResponseCallback responseCallback) {
        ApiCommand apiCommand = new ApiCommand(message);
        ResponseSender responseSender = new ResponseSender(responseCallback);

        try {
            switch (apiCommand.getName()) {
                case "saveFile": {
                    FileHandle fileHandle = getFile(apiCommand.getParams(), rootDir);
                    // optString does not throw when fileUrl is absent, unlike the path lookups, so
                    // this command can reach the FileManager without it.
                    String fileUrl = apiCommand.getParams().optString("fileUrl");
                    FileTaskCallback fileTaskCallback = createFileTaskCallback(apiCommand, responseSender);
                    // No reply is sent here; the callback answers once the FileManager reports
                    // success or failure.
                    fileManager.saveFile(fileHandle, fileUrl, fileTaskCallback);
                    break;
                }
                case "deleteFile": {
                    FileHandle fileHandle = getFile(apiCommand.getParams(), rootDir);
                    fileManager.deleteFile(fileHandle);
                    responseSender.sendSuccess(apiCommand, buildResultResponse(apiCommand, fileHandle.toJson()));
                    break;
                }
                case "deleteFolder": {
                    FileHandle fileHandle = getFolder(apiCommand.getParams(), rootDir);
                    fileManager.deleteFolder(fileHandle);
                    responseSender.sendSuccess(apiCommand, buildResultResponse(apiCommand, fileHandle.toJson()));
                    break;
                }
                case "getFiles": {
                    FileHandle fileHandle = getFolder(apiCommand.getParams(), rootDir);
                    responseSender.sendSuccess(apiCommand,
                            buildResultResponse(apiCommand, fileManager.getFiles(fileHandle)));
                    break;
                }
                case "getTotalSizeOfFiles": {
                    FileHandle fileHandle = getFolder(apiCommand.getParams(), rootDir);
                    responseSender.sendSuccess(apiCommand, buildLongResponse(apiCommand, fileManager.getTotalSize(fileHandle)));
                    break;
                }
                case "updateAttributesOfFile": {
                    FileHandle fileHandle = getFile(apiCommand.getParams(), rootDir);
                    // optJSONObject yields null when the key is missing or is not an object, and
                    // that null is passed on to updateAttributes unchanged.
                    JSONObject json = apiCommand.getParams().optJSONObject("attributesToUpdate");
                    fileManager.updateAttributes(fileHandle, json);
                    responseSender.sendSuccess(apiCommand, buildResultResponse(apiCommand, fileHandle.toJson()));
                    break;
                }
            }
        } catch (Exception e) {
            responseSender.sendError(apiCommand, buildErrorResponse(apiCommand, e.getMessage()));
        }
    }

    /**
     * folderPath is required; it is joined onto rootDir, and the result is rejected if the
     * resolved folder lies outside the root.
     */
    public final FileHandle getFolder(JSONObject params, String rootDir) throws Exception {
        if (params.has("folderPath")) {
            String folderPath = params.getString("folderPath");
            String fullPath = PathUtils.buildPath(rootDir, folderPath);
            ensureWithinRoot(rootDir, new File(fullPath));
            return new FileHandle(fullPath);
        } else {
            throw new Exception("Missing params for folder");
        }
    }

    /**
     * Both filePath and fileName are required. The directory and the directory plus name are each
     * checked, so a fileName that climbs out of an in-root directory is also rejected.
     */
    public final FileHandle getFile(JSONObject params, String rootDir) throws Exception {
        if (params.has("filePath") && params.has("fileName")) {
            String filePath = params.getString("filePath");
            String fileName = params.getString("fileName");
            String fullPath = PathUtils.buildPath(rootDir, filePath);
            ensureWithinRoot(rootDir, new File(fullPath));
            ensureWithinRoot(rootDir, new File(fullPath, fileName));
            return new FileHandle(fullPath, fileName);
        } else {
            throw new Exception("Missing params for file");
        }
    }

    /**
     * Compares canonical paths, which resolve dot segments and, for existing paths, symbolic
     * links. The root itself is accepted; any other target must begin with the root plus a
     * separator. With root /data/root, a target of /data/rootx starts with /data/root but fails
     * the prefix /data/root/, so it is refused.
     */
    private static void ensureWithinRoot(String rootDir, File target) throws Exception {
        String base = new File(rootDir).getCanonicalPath();
        String path = target.getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        if (!path.equals(base) && !path.startsWith(prefix)) {
            throw new Exception("Path is outside of the root directory");
        }
    }

    /**
     * Each callback reports only to the command it was created for. Exceptions raised while
     * sending are printed and go no further.
     */
    public final FileTaskCallback createFileTaskCallback(final ApiCommand apiCommand, final ResponseSender responseSender) {
        return new FileTaskCallback() {
            @Override
            public void onFailure(FileHandle fileHandle, FileResult error) {

                try {
                    responseSender.sendError(apiCommand, buildErrorResponse(apiCommand, error.getMessage()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onSuccess(FileHandle fileHandle) {

                try {
                    responseSender.sendSuccess(apiCommand, buildResultResponse(apiCommand, fileHandle.toJson()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * If building the response fails, it falls back to an empty JSONObject, so callers never
     * receive null.
     */
    public final JSONObject buildResultResponse(ApiCommand apiCommand, JSONObject result) {
        JSONObject response = null;
        try {
            response = apiCommand.createResponse().put("result", result);
        } catch (Exception e) {
            e.printStackTrace();
            response = new JSONObject();
        }
        return response;
    }

    /**
     * Same as buildResultResponse, but with a numeric result, as used for the total size of a
     * folder.
     */
    public final JSONObject buildLongResponse(ApiCommand apiCommand, long result) {
        JSONObject response = null;
        try {
            response = apiCommand.createResponse().put("result", result);
        } catch (Exception e) {
            e.printStackTrace();
            response = new JSONObject();
        }
        return response;
    }

    /**
     * Puts the message under errMsg rather than result, with the same empty-object fallback.
     */
    public final JSONObject buildErrorResponse(ApiCommand apiCommand, String error) {
        JSONObject response = null;
        try {
            response = apiCommand.createResponse().put("errMsg", error);
        } catch (Exception e) {
            e.printStackTrace();
            response = new JSONObject();
        }
        return response;
    }
}
