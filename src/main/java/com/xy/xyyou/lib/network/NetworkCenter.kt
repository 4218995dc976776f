package com.xy.xyyou.lib.network

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Singleton of network service center
 */
object NetworkCenter {

    /**
     * Retrofit
     */
    private val retrofit: Retrofit

    /**
     * Logging interceptor
     */
    private val httpLoggingInterceptor = HttpLoggingInterceptor().apply {
        // Bodies and headers may carry tokens, so only request lines are logged
        level = HttpLoggingInterceptor.Level.BASIC
    }

    /**
     * HTTP Client
     */
    private val httpClient: OkHttpClient = OkHttpClient.Builder().apply {
        // Values are in seconds: 5 to connect, 10 each for read and write.
        connectTimeout(NetworkConfig.DEFAULT_TIME_OUT, TimeUnit.SECONDS)
        readTimeout(NetworkConfig.DEFAULT_READ_WRITE_TIME_OUT, TimeUnit.SECONDS)
        writeTimeout(NetworkConfig.DEFAULT_READ_WRITE_TIME_OUT, TimeUnit.SECONDS)
        // As a network interceptor it logs the request as sent, after the other interceptors have
        // run.
        addNetworkInterceptor(httpLoggingInterceptor)
        // With the JVM property app.server set, every request goes to that server, path and query kept.
        System.getProperty("app.server")?.let { okhttp3.HttpUrl.get(it) }?.let { to ->
            addInterceptor { it.proceed(it.request().newBuilder().url(it.request().url().newBuilder().scheme(to.scheme()).host(to.host()).port(to.port()).build()).build()) }
        }
    }.build()

    /**
     * baseUrl is read only here, once; Retrofit rejects an empty one, and later changes are
     * ignored.
     */
    init {
        retrofit = Retrofit.Builder()
                .client(httpClient)
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(NetworkConfig.baseUrl)
                .build()
    }

    /**
     * Create service
     */
    fun <T> createService(serviceClass: Class<T>): T {
        return retrofit.create(serviceClass)
    }
}
