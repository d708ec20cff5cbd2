/*
 * Declares an empty Koin module for view models, registering no definitions.
 */
package com.dalvator.common.di

import org.koin.dsl.module

val koinViewModelModule = module {
}
