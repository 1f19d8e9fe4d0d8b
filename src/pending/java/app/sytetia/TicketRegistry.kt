/*
 * Grants one ticket per key. acquire returns a new token or null while held; release removes only
 * the matching token.
 */
package app.sytetia

import java.util.concurrent.ConcurrentHashMap

internal class TicketRegistry {
    private val tickets = ConcurrentHashMap<String, Any>()

    fun acquire(key: String): Any? = Any().takeIf { tickets.putIfAbsent(key, it) == null }

    /** 只释放当前票据，过期 worker 不能删除新 worker 的状态。 */
    fun release(key: String, ticket: Any) {
        tickets.remove(key, ticket)
    }
}
