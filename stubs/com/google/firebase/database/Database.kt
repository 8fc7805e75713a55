// Stand-in for the Firebase Realtime Database, whose client library and server can't be had here:
// one in-memory tree of JSON nodes for the process, with the members that the app calls. Values are
// turned into plain JSON values and back by Gson; listeners are called on the main thread.
package com.google.firebase.database

import android.os.Handler
import android.os.Looper
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject

private object Tree {
    val root = JsonObject()
    val gson = Gson()
    val active = LinkedHashSet<Query>()
    private val main = Handler(Looper.getMainLooper())

    fun get(path: List<String>): JsonElement? =
        path.fold(root as JsonElement?) { node, key -> (node as? JsonObject)?.get(key) }

    fun set(path: List<String>, value: JsonElement?) {
        synchronized(this) {
            var node = root
            for (key in path.dropLast(1)) {
                node = node.get(key) as? JsonObject ?: JsonObject().also { node.add(key, it) }
            }
            if (value != null) node.add(path.last(), value) else remove(path)
        }
        changed()
    }

    /** Removes the node and every parent that it leaves empty, as the real database does. */
    private fun remove(path: List<String>) {
        for (depth in path.size downTo 1) {
            val parent = get(path.take(depth - 1)) as? JsonObject ?: return
            parent.remove(path[depth - 1])
            if (parent.size() > 0) return
        }
    }

    fun changed() {
        main.post { synchronized(this) { active.toList() }.forEach { it.dispatch() } }
    }
}

class DataSnapshot internal constructor(private val value: JsonElement?) {
    fun <T> getValue(valueType: Class<T>): T? = value?.let { Tree.gson.fromJson(it, valueType) }
}

class DatabaseError internal constructor(private val message: String) {
    fun toException(): Exception = RuntimeException(message)
}

interface ValueEventListener {
    fun onDataChange(dataSnapshot: DataSnapshot)
    fun onCancelled(databaseError: DatabaseError)
}

interface ChildEventListener {
    fun onChildAdded(dataSnapshot: DataSnapshot, previousChildName: String?)
    fun onChildChanged(dataSnapshot: DataSnapshot, previousChildName: String?)
    fun onChildRemoved(dataSnapshot: DataSnapshot)
    fun onChildMoved(dataSnapshot: DataSnapshot, previousChildName: String?)
    fun onCancelled(databaseError: DatabaseError)
}

open class Query internal constructor(
    internal val path: List<String>,
    private val orderBy: String? = null,
    private val endAt: Double? = null
) {
    /** The value each listener was last given; a listener not yet called has none. */
    private val valueListeners = LinkedHashMap<ValueEventListener, Array<JsonElement?>>()
    /** The children each listener was told of. */
    private val childListeners = LinkedHashMap<ChildEventListener, MutableSet<String>>()

    fun orderByChild(path: String) = Query(this.path, path, endAt)

    fun endAt(value: Double) = Query(path, orderBy, value)

    fun addValueEventListener(listener: ValueEventListener): ValueEventListener {
        register { valueListeners[listener] = emptyArray() }
        return listener
    }

    fun addChildEventListener(listener: ChildEventListener): ChildEventListener {
        register { childListeners[listener] = mutableSetOf() }
        return listener
    }

    /**
     * Only value listeners can be removed here; Firebase also accepts a ChildEventListener.
     */
    fun removeEventListener(listener: ValueEventListener) {
        synchronized(Tree) {
            valueListeners.remove(listener)
            if (valueListeners.isEmpty() && childListeners.isEmpty()) Tree.active.remove(this)
        }
    }

    private fun register(add: () -> Unit) {
        synchronized(Tree) {
            add()
            Tree.active.add(this)
        }
        Tree.changed()
    }

    /** The children that match the query, in its order. */
    private fun matches(): List<Pair<String, JsonElement>> {
        val node = Tree.get(path) as? JsonObject ?: return emptyList()
        // Children lacking the ordering field are left out here, whereas Firebase lists children
        // with no value first.
        val field = orderBy ?: return node.entrySet().map { it.key to it.value }
        return node.entrySet()
            .mapNotNull { entry ->
                val order = ((entry.value as? JsonObject)?.get(field))?.takeIf { it.isJsonPrimitive }?.asDouble
                if (order == null || (endAt != null && order > endAt)) null else Triple(order, entry.key, entry.value)
            }
            .sortedWith(compareBy({ it.first }, { it.second }))
            .map { it.second to it.third }
    }

    internal fun dispatch() {
        val (value, children) = synchronized(Tree) { Tree.get(path)?.deepCopy() to matches().map { it.first to it.second.deepCopy() } }
        for ((listener, last) in synchronized(Tree) { valueListeners.toList() }) {
            if (last.isNotEmpty() && last[0] == value) continue
            if (synchronized(Tree) { valueListeners.replace(listener, arrayOf(value)) } == null) continue
            listener.onDataChange(DataSnapshot(value))
        }
        val keys = children.map { it.first }.toSet()
        for ((listener, told) in synchronized(Tree) { childListeners.toList() }) {
            (told - keys).forEach { key -> told.remove(key); listener.onChildRemoved(DataSnapshot(null)) }
            var previous: String? = null
            for ((key, child) in children) {
                if (told.add(key)) listener.onChildAdded(DataSnapshot(child), previous)
                previous = key
            }
        }
    }

    override fun toString() = "Query(/" + path.joinToString("/") + (orderBy?.let { " orderByChild $it" } ?: "") +
            (endAt?.let { " endAt $it" } ?: "") + ")"
}

class DatabaseReference internal constructor(path: List<String>) : Query(path) {
    val key: String? get() = path.lastOrNull()

    fun child(pathString: String) = DatabaseReference(path + pathString.split('/').filter { it.isNotEmpty() })

    /** A new child with a unique key; keys made later sort after earlier ones. */
    fun push(): DatabaseReference = synchronized(DatabaseReference) {
        // Hex time plus a counter, not Firebase's 20-character push ids; keys still sort by
        // creation within this process.
        child("-%011x%08x".format(System.currentTimeMillis(), ++pushCount))
    }

    fun setValue(value: Any?) = Tree.set(path, value?.let { Tree.gson.toJsonTree(it) })

    fun removeValue() = setValue(null)

    private companion object {
        var pushCount = 0L
    }
}

class FirebaseDatabase private constructor() {
    val reference = DatabaseReference(emptyList())

    companion object {
        private val instance = FirebaseDatabase()

        @JvmStatic
        fun getInstance() = instance
    }
}
