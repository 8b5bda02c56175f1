/*
 * Shared OkHttp client and Retrofit. Every request gets a token header read from UserCache at send
 * time, and jsonRetrofit reuses its Retrofit only while the stored base URL matches.
 */
package com.brarato.net

import com.brarato.base.cache.UserCache
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object Net {

    val client: OkHttpClient = OkHttpClient.Builder()
        .addInterceptor { chain ->
            chain.proceed(chain.request().newBuilder().header("token", UserCache.getToken()).build())
        }
        .build()

    /**
     * Cached instance, replaced on the next jsonRetrofit read after Environment.baseUrl changes.
     */
    private var retrofit: Retrofit? = null

    /** Rebuilt when the base-URL setting changes. */
    val jsonRetrofit: Retrofit
        get() = retrofit?.takeIf { it.baseUrl().toString() == Environment.baseUrl }
            ?: Retrofit.Builder()
                .baseUrl(Environment.baseUrl)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .also { retrofit = it }
}
