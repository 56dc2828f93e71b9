/*
 * Builds the Koin module by handing its Module receiver to AppModule.instance.
 */
package com.ixreren.vb68.data

import app.di.AppModule
import org.koin.dsl.module

val viewModelModule = module {
    AppModule.instance(this)
}
