package com.pellatec.vpn.network

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object ApiClient {
    /**
     * Endpoint paths have no leading slash, so they resolve against this root. The system property
     * pellatec.api.url points the app at another backend.
     */
    internal val BASE_URL = System.getProperty("pellatec.api.url") ?: "https://api.sample-vpn.example/"

    /**
     * Each limit covers one phase, so a whole call can run past 30 seconds.
     */
    private val okHttpClient: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(30, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .writeTimeout(30, TimeUnit.SECONDS)
        .build()

    private val retrofit: Retrofit = Retrofit.Builder()
        .baseUrl(BASE_URL)
        .client(okHttpClient)
        .addConverterFactory(GsonConverterFactory.create())
        .build()

    /**
     * Built once when ApiClient is first touched, then shared by all callers.
     */
    val service: ApiService = retrofit.create(ApiService::class.java)
}
