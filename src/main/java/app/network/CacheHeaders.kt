package app.network

import coil3.network.NetworkHeaders

/** Headers of a cache entry that a 304 response revalidated. */
internal object CacheHeaders {
    /** The [cached] headers, each header the [network] response sends replacing the cached one of its name. */
    fun merge(cached: NetworkHeaders, network: NetworkHeaders): NetworkHeaders {
        val builder = cached.newBuilder()
        network.asMap().forEach { (name, values) -> builder.set(name, values) }
        return builder.build()
    }
}
