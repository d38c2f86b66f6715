// Stands in for the phone's browser in the sign-in round trip (with AuthTenant for the Auth0 tenant):
// a browser entry in Robolectric's package manager for http/https links; when the Auth0 SDK's
// AuthenticationActivity opens a tenant URL it fetches it (no redirects followed) and hands the
// redirect back to the app through the SDK's RedirectActivity, as the phone's browser would.
package stubs;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import org.robolectric.RuntimeEnvironment;
import com.auth0.android.provider.AuthenticationActivity;
import com.auth0.android.provider.RedirectActivity;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.util.function.Predicate;

import static org.robolectric.Shadows.shadowOf;

public final class Browser {
    private final AuthTenant tenant;
    private ActivityController<AuthenticationActivity> auth;

    /** Installs the browser package; call before the app starts the login. */
    public Browser(AuthTenant tenant) {
        this.tenant = tenant;
        Application app = RuntimeEnvironment.getApplication();
        ComponentName browser = new ComponentName("com.android.browser", "com.android.browser.BrowserActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addCategory(Intent.CATEGORY_BROWSABLE);
        filter.addDataScheme("http");
        filter.addDataScheme("https");
        try {
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, filter);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        // Robolectric would connect custom tabs with a null binder.
        shadowOf(app).declareActionUnbindable("android.support.customtabs.action.CustomTabsService");
    }

    /** Waits for the SDK to open a tenant page (login or logout) and returns its URL. */
    public String awaitPage() {
        Intent start = await(i -> AuthenticationActivity.class.getName().equals(className(i)));
        auth = Robolectric.buildActivity(AuthenticationActivity.class, start).create().start().resume();
        return await(i -> Intent.ACTION_VIEW.equals(i.getAction()) && i.getData() != null
                && i.getData().getScheme().startsWith("http")).getData().toString();
    }

    /** The user completes the page: the browser follows it and returns the redirect to the app. */
    public void complete(String url) throws IOException {
        // browse fails with an IOException when the page does not redirect. A real browser would
        // instead show the page and wait for the user.
        Activity redirect = Robolectric.buildActivity(RedirectActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(tenant.browse(url)))).create().get();
        Intent back = await(i -> AuthenticationActivity.class.getName().equals(className(i)));
        auth.pause().newIntent(back).resume();
        redirect.finish();
    }

    /** The user closes the browser: the app comes back without a redirect. */
    public void cancel() {
        auth.pause().resume();
    }

    /** Opens the next page the SDK asks for and completes it. */
    public void signIn() throws IOException { complete(awaitPage()); }

    /** Runs the main looper until the condition holds (the SDK and the tenant work on other threads). */
    public static void idleUntil(java.util.function.BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("Timed out waiting");
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new AssertionError(e); }
        }
    }

    private static Intent await(Predicate<Intent> wanted) {
        Application app = RuntimeEnvironment.getApplication();
        Intent[] found = new Intent[1];
        idleUntil(() -> {
            for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
                if (wanted.test(i)) { found[0] = i; return true; }
            }
            return false;
        });
        return found[0];
    }

    private static String className(Intent i) {
        return i.getComponent() == null ? null : i.getComponent().getClassName();
    }
}
