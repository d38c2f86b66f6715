/*
 * Runs sign-in against a stub tenant and a scripted browser while MainActivity is on screen. It
 * checks the snackbar text, the login state reported by AppSession's client, logout, cancelling,
 * and two Keystore edge cases.
 */
package com.brimenex.inventorymanagement

import android.widget.TextView
import com.brimenex.inventorymanagement.keystore.Keystore
import com.brimenex.inventorymanagement.main.AppSession
import com.brimenex.inventorymanagement.main.MainActivity
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.AndroidKeyStoreProvider
import stubs.AppTestRunner
import stubs.AuthTenant
import stubs.Browser

/** Sign-in from the start: MainActivity asks for the login as soon as it shows. */
@RunWith(AppTestRunner::class)
class SignInTest {
    private val tenant = AuthTenant()
    private val auth = AppSession.withInstance(RuntimeEnvironment.getApplication()).authenticationClient
    private lateinit var browser: Browser
    private lateinit var activity: MainActivity

    @Before
    fun start() {
        // The key store provider is installed and the tenant started before the activity is built,
        // because setup already starts the login.
        AndroidKeyStoreProvider.install()
        tenant.start()
        browser = Browser(tenant)
        // setup drives create, start and resume, which is when the activity asks for the login.
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    @After
    fun stop() = tenant.stop()

    /**
     * Polls until the snackbar text starts with the prefix. Only the start is compared, so failure
     * messages may carry any detail after it.
     */
    private fun awaitSnackbar(prefix: String) = Browser.idleUntil {
        activity.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)?.text?.startsWith(prefix) == true
    }

    @Test
    fun signInFillsTheScreenAndLogoutStartsTheLoginAgain() {
        browser.signIn()
        awaitSnackbar("Login Success!!!")
        assertTrue(auth.isLoggedIn())
        assertNotNull(activity.supportFragmentManager.findFragmentById(R.id.container))

        shadowOf(activity).clickMenuItem(R.id.logout)
        // After logout the browser is sent to the authorize page again and the client reports
        // logged out. The second signIn does not leave a stored login behind.
        browser.signIn()
        assertTrue(browser.awaitPage().contains("/authorize"))
        assertFalse(auth.isLoggedIn())
    }

    @Test
    fun failedTokenRequestShowsTheFailure() {
        // Only the next token request fails, so the failure snackbar comes from this sign-in.
        tenant.failNextToken()
        browser.signIn()
        awaitSnackbar("Failure: ")
        assertFalse(auth.isLoggedIn())
    }

    @Test
    fun cancelClosesTheApp() {
        browser.awaitPage()
        browser.cancel()
        Browser.idleUntil { activity.isFinishing }
    }

    @Test
    fun keystoreKeepsTheFirstNameReadableAfterSavingTheOther() {
        val keystore = Keystore(activity)
        keystore.saveToKeyStore(Keystore.Key.HUB_AUTH_KEY, "hub token")
        // Saving under a second key must not overwrite or garble the value already stored under
        // the first.
        keystore.saveToKeyStore(Keystore.Key.AUTH0_KEY, "auth0 key")
        assertEquals("hub token", keystore.fetchFromKeyStore(Keystore.Key.HUB_AUTH_KEY))
    }

    @Test
    fun keystoreReadsAnEmptyFileAsNothingSaved() {
        // An empty file under the key's name reads as null, not as an empty value or an error.
        File(activity.filesDir, Keystore.Key.AUTH0_KEY.value).createNewFile()
        assertNull(Keystore(activity).fetchFromKeyStore(Keystore.Key.AUTH0_KEY))
    }
}
