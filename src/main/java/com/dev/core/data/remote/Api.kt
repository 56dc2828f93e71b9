package com.dev.core.data.remote

import com.dev.core.domain.models.ApiResponse
import com.dev.core.domain.models.FetchModel
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Url

interface Api {
    @GET
    fun fetch(@Url url: String): Call<FetchModel>

    @GET
    suspend fun fetchData(@Url url: String): ApiResponse
}
