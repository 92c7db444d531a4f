/*
 * Gives each outgoing request an Authorization header built from the stored username and password
 * in HTTP Basic form.
 */
package com.brinovan.accurad.services.spirview

import okhttp3.Credentials
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Adds a basic authentication header to every request.
 */
class SPIRViewBasicAuthInterceptor(
    private val username: String,
    private val password: String
) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        // header replaces any Authorization value already on the request rather than adding
        // another.
        return chain.request().newBuilder()
            .header("Authorization", Credentials.basic(username, password)).build().let {
                chain.proceed(it)
            }
    }
}
