package com.vellevik.lib_base.network

import com.norvovia.utils.HttpParamsUtils
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

/**
 * Builds the Retrofit services of the app: one OkHttp client and one Gson converter shared by all.
 *
 * Most service methods name a full URL; the base URL only serves the few relative paths
 * (`/VNLive/...`), which live on the liveapi host.
 *
 * Setting the system property [BACKEND_URL_PROPERTY] (for example `http://127.0.0.1:8080`) sends
 * every request to that server instead of the host the method names: scheme, host and port are
 * replaced, path and query are kept.
 */
object NetWorkHttpManager {

    /** The system property naming a server that receives every request. */
    const val BACKEND_URL_PROPERTY = "backend.url"

    private const val BASE_URL = "https://liveapi.njyqkj0ksyz.com/"

    /**
     * Adds HttpParamsUtils's common headers (token, package name, app name, channel...) to each
     * request; a header the call sets itself (such as its own Authorization) stays.
     */
    private val headerInterceptor = Interceptor { chain ->
        val builder = chain.request().newBuilder()
        HttpParamsUtils.getHttpHeader().forEach { (name, value) ->
            if (chain.request().header(name) == null) builder.header(name, value)
        }
        chain.proceed(builder.build())
    }

    /** Sends the request to the server named by [BACKEND_URL_PROPERTY], when it is set. */
    private val backendInterceptor = Interceptor { chain ->
        val request = chain.request()
        val backend = System.getProperty(BACKEND_URL_PROPERTY)?.takeIf { it.isNotBlank() }?.toHttpUrlOrNull()
        if (backend == null) {
            chain.proceed(request)
        } else {
            val url = request.url.newBuilder()
                .scheme(backend.scheme)
                .host(backend.host)
                .port(backend.port)
                .build()
            chain.proceed(request.newBuilder().url(url).build())
        }
    }

    private val client: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .writeTimeout(15, TimeUnit.SECONDS)
            .addInterceptor(headerInterceptor)
            .addInterceptor(backendInterceptor)
            .build()
    }

    private val retrofit: Retrofit by lazy {
        Retrofit.Builder()
            .baseUrl(BASE_URL)
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
    }

    /** Returns an implementation of the Retrofit interface [service]. */
    fun <T> create(service: Class<T>): T = retrofit.create(service)
}
