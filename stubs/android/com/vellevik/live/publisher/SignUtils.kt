// Stand-in for the request signer of the maker's publisher library, which can't be had: it signs
// the parameters with the key last set, as HttpParamsUtils uses it. The stand-in backend does not
// check signatures.
package com.vellevik.live.publisher

import java.security.MessageDigest

class SignUtils {
    private var key = ""

    fun setKey(key: String) {
        this.key = key
    }

    /** MD5 (hex) of the parameters sorted by name as name=value&..., followed by &key=<key>. */
    fun sign(params: Map<String, String>): String? {
        val text = params.toSortedMap().entries.joinToString("&") { "${it.key}=${it.value}" } + "&key=$key"
        return MessageDigest.getInstance("MD5").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }
    }
}
