/*
 * Gives out one token per key at a time; release frees the key only with that same token.
 */
package app.servercache

import java.util.concurrent.ConcurrentHashMap

class TicketRegistry {
    private val tickets = ConcurrentHashMap<String, Any>()

    fun acquire(key : String) : Any?
        = Any().takeUnless { tickets.putIfAbsent(key, it) != null }

    fun release(key : String, ticket : Any) {
        tickets.remove(key, ticket)
    }
}
