// Stand-in for Cloud Firestore's DocumentReference: reads and writes complete on the main looper.
package com.google.firebase.firestore;

import java.util.HashMap;
import java.util.Map;

import tasks.TaskResult;

public class DocumentReference {
    private final FirebaseFirestore store;
    private final String path;

    DocumentReference(FirebaseFirestore store, String path) {
        this.store = store;
        this.path = path;
    }

    public TaskResult<DocumentSnapshot> get() {
        // The map work itself runs on the main looper; Firestore does its work on a background
        // thread.
        return TaskResult.call(() -> {
            synchronized (store.documents) {
                Map<String, Object> data = store.documents.get(path);
                return new DocumentSnapshot(data == null ? null : new HashMap<>(data));
            }
        });
    }

    public TaskResult<Void> set(Map<String, Object> data) {
        Map<String, Object> copy = new HashMap<>(data);
        return TaskResult.call(() -> {
            synchronized (store.documents) {
                store.documents.put(path, copy);
            }
            return null;
        });
    }
}
