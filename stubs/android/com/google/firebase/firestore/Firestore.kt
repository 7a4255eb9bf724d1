// Stand-in for Cloud Firestore, which needs Google's servers: a small in-memory store that holds
// each document under "collection/id".
package com.google.firebase.firestore

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

import java.util.concurrent.ConcurrentHashMap

class FirebaseFirestore private constructor() {
    val documents = ConcurrentHashMap<String, Map<*, *>>()

    fun collection(collectionPath: String) = CollectionReference(this, collectionPath)

    companion object {
        private val instance = FirebaseFirestore()

        @JvmStatic
        fun getInstance() = instance
    }
}

class CollectionReference(private val firestore: FirebaseFirestore, val path: String) {
    fun document(documentPath: String) = DocumentReference(firestore, "$path/$documentPath")
}

class DocumentReference(private val firestore: FirebaseFirestore, val path: String) {
    fun set(data: Any): Task<Void> {
        // Only a Map works here; the real set also takes plain objects and converts their
        // properties.
        firestore.documents[path] = HashMap(data as Map<*, *>)
        return Tasks.forResult(null)
    }

    fun delete(): Task<Void> {
        firestore.documents.remove(path)
        return Tasks.forResult(null)
    }
}
