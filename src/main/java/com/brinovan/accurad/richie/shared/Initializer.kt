package com.brinovan.accurad.richie.shared

import android.content.Context
import android.os.Handler
import com.brinovan.accurad.prdtools.IDebugWriter
import com.brinovan.accurad.richie.R
import com.brinovan.accurad.richie.radresponder.configureRadResponderApi

var uiHandler: Handler? = null
    private set
var clientCredentialsGrantType = ""
    private set
var authorizationGrantType = ""
    private set
var authorizationCodeGrantType = ""
    private set
var refreshTokenGrantType = ""
    private set

/**
 * Initializes Richie.
 *
 * @param context the application context to use
 * @param logger the logger class to call
 * @return true if everything went well, false on error
 */
fun initializeRichie(context: Context?, logger: IDebugWriter?): Boolean {
    // Returns before anything is set, so the grant types stay empty.
    if(context == null)
        return false

    // Set first so anything logged by the steps below reaches this logger instead of standard
    // output.
    initRichieLogger(logger)

    // Handler() binds to the calling thread's Looper, so this must run on a thread that has one.
    uiHandler = Handler()

    configureRadResponderApi(context)

    clientCredentialsGrantType = context.getString(R.string.grant_type_client_credentials)
    authorizationGrantType = context.getString(R.string.grant_type_authorization)
    authorizationCodeGrantType = context.getString(R.string.grant_type_authorization_code)
    refreshTokenGrantType = context.getString(R.string.grant_type_refresh_token)

    return true
}
