package com.dev.core.di

import com.dev.core.data.remote.Api
import com.dev.core.domain.repository.MainRepository
import com.dev.core.utils.AESEncryption
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import org.koin.android.ext.koin.androidContext
import org.koin.core.qualifier.named
import org.koin.dsl.module
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Core's definitions. The Strings named "key", "iv" and "url".."url4" come from the app's module
 * (app/di/AppModule.kt, read from assets/config.properties).
 */
val coreModule = module {
    // Each call ends within 5 s, the bound of the link checks, so the 7 s config race can finish.
    single { OkHttpClient.Builder().callTimeout(5, TimeUnit.SECONDS).build() }
    single<Api> {
        // Every call passes a full @Url, so the base URL is never used.
        Retrofit.Builder()
            .baseUrl("http://localhost/")
            .client(get())
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(Api::class.java)
    }
    single { AESEncryption(get(named("key")), get(named("iv"))) }
    single {
        MainRepository(
            get(named("url")),
            get(named("url1")),
            get(named("url2")),
            get(named("url3")),
            get(named("url4")),
            get(),
            get(),
            get(),
            androidContext()
        )
    }
}
