/*
 * Resolves a host name to its IP address strings and wraps the outcome in a Result. The suspend
 * variant runs the blocking lookup on the IO dispatcher.
 */
package com.norvovia.utils

import java.net.InetAddress
import java.net.UnknownHostException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object DnsChecker {
    suspend fun resolveDomain(domain: String): Result<List<String>> = withContext(Dispatchers.IO) {
        resolveDomainSync(domain)
    }

    fun resolveDomainSync(domain: String): Result<List<String>> {
        return try {
            val addresses: Array<InetAddress> = InetAddress.getAllByName(domain)
            Result.success(addresses.map { it.hostAddress })
        } catch (e: UnknownHostException) {
            // Only UnknownHostException becomes a failure. Other exceptions, such as
            // SecurityException, propagate to the caller.
            Result.failure(e)
        }
    }
}
