// Stand-in for Cloud Firestore: an in-memory document store.
package com.google.firebase.firestore;

import java.util.HashMap;
import java.util.Map;

public class FirebaseFirestore {
    private static FirebaseFirestore instance;

    final Map<String, Map<String, Object>> documents = new HashMap<>();

    public static synchronized FirebaseFirestore getInstance() {
        if (instance == null) {
            instance = new FirebaseFirestore();
        }
        return instance;
    }

    /**
     * Unlike Firestore, this never checks the path for null or segment count.
     */
    public CollectionReference collection(String path) {
        return new CollectionReference(this, path);
    }
}
