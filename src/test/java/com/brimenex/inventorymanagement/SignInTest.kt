package com.brimenex.inventorymanagement

import androidx.appcompat.app.AppCompatActivity
import com.auth0.android.authentication.AuthenticationException
import com.auth0.android.callback.Callback
import com.auth0.android.result.Credentials
import com.brimenex.inventorymanagement.main.AppSession
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import stubs.AndroidKeyStoreProvider
import stubs.AuthTenant
import stubs.Browser
import stubs.AppTestRunner

@RunWith(AppTestRunner::class)
class SignInTest {
    private val tenant = AuthTenant()
    private lateinit var browser: Browser
    private val auth = AppSession.withInstance(RuntimeEnvironment.getApplication()).authenticationClient
    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    private var result: Any? = null

    @Before
    fun start() {
        AndroidKeyStoreProvider.install()
        tenant.start()
        browser = Browser(tenant)
    }

    @After
    fun stop() = tenant.stop()

    private fun login() = auth.loginWithBrowser(activity, object : Callback<Credentials, AuthenticationException> {
        override fun onSuccess(result: Credentials) { this@SignInTest.result = result }
        override fun onFailure(error: AuthenticationException) { result = error }
    })

    @Test
    fun signInStoresCredentialsAndLogoutClearsThem() {
        login()
        browser.signIn()
        Browser.idleUntil { result != null }
        assertTrue(auth.isLoggedIn())
        assertEquals("Dana", runBlocking { auth.getUserInfo() }!!.firstName)

        auth.logout(activity)
        browser.signIn()
        Browser.idleUntil { auth.loggedInState.value == false }
        assertFalse(auth.isLoggedIn())
    }

    @Test
    fun failedTokenRequestAndCancelFailLogin() {
        tenant.failNextToken()
        login()
        browser.signIn()
        Browser.idleUntil { result != null }
        assertEquals("access_denied", (result as AuthenticationException).getCode())

        result = null
        login()
        browser.awaitPage()
        browser.cancel()
        Browser.idleUntil { result != null }
        assertTrue((result as AuthenticationException).isCanceled)
        assertFalse(auth.isLoggedIn())
    }
}
