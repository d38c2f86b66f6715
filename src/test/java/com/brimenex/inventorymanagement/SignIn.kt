/*
 * Signs in without the UI by running the authorization-code flow against the stub tenant. It asks
 * the tenant for the authorize redirect, takes the code from that redirect, exchanges it for
 * tokens, and saves them in a SecureCredentialsManager backed by the app's shared preferences.
 */
package com.brimenex.inventorymanagement

import android.content.Context
import android.net.Uri
import com.auth0.android.Auth0
import com.auth0.android.authentication.AuthenticationAPIClient
import com.auth0.android.authentication.storage.SecureCredentialsManager
import com.auth0.android.authentication.storage.SharedPreferencesStorage
import stubs.AndroidKeyStoreProvider
import stubs.AuthTenant

/** Signs the test user in at the tenant and stores the credentials where AppSession's client reads them. */
fun signIn(context: Context, tenant: AuthTenant) {
    AndroidKeyStoreProvider.install()
    val account = Auth0(context.getString(R.string.com_auth0_client_id), tenant.domain())
    // browse returns the URL the tenant redirects to. The !! fails the test at once if no code
    // comes back.
    val redirect = tenant.browse("https://${tenant.domain()}/authorize?response_type=code&client_id=${account.clientId}&redirect_uri=hubdroid://cb")
    // The code is exchanged using the same redirect URI as the authorize request.
    val credentials = AuthenticationAPIClient(account).token(Uri.parse(redirect).getQueryParameter("code")!!, "verifier", "hubdroid://cb").execute()
    SecureCredentialsManager(context, AuthenticationAPIClient(account), SharedPreferencesStorage(context)).saveCredentials(credentials)
}
