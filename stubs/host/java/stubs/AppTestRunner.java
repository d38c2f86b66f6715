// Host part of the start (not a stand-in itself): the Robolectric runner that prepares the machine
// before Robolectric creates the app's Application from the manifest; the sign-in stand-in's TLS
// trust must be in place before the app builds its Auth0 client. After the Application it creates
// the manifest's content providers, as Android does when the process starts.
package stubs;

import android.app.Application;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import androidx.startup.AppInitializer;
import androidx.work.WorkManager;
import androidx.work.WorkManagerInitializer;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Sandbox;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Map;

public class AppTestRunner extends RobolectricTestRunner {
    public AppTestRunner(Class<?> testClass) throws InitializationError { super(testClass); }

    /** One AuthTenant class for runner and sandbox, so the app trusts the certificate the tenant serves. */
    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquireClass(AuthTenant.class).build();
    }

    @Override
    protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
        AuthTenant.installTrust();
        // Each test gets a new Application, as a new process would: drop the process-wide singletons an
        // earlier test's app left (the app's own, and androidx.startup's and ML Kit's, which the providers make).
        ClassLoader app = sandbox.getRobolectricClassLoader();
        for (String singleton : new String[] {"com.brimenex.inventorymanagement.main.AppSession",
                "com.brimenex.inventorymanagement.logging.EventLogger", "androidx.startup.AppInitializer",
                "com.google.mlkit.common.sdkinternal.MlKitContext"}) {
            Class<?> type = app.loadClass(singleton);
            for (Field instance : type.getDeclaredFields()) {
                if (Modifier.isStatic(instance.getModifiers()) && instance.getType() == type) {
                    instance.setAccessible(true);
                    instance.set(null, null);
                }
            }
        }
        super.beforeTest(sandbox, method, bootstrappedMethod);
        app.loadClass(Providers.class.getName()).getMethod("create").invoke(null);
    }

    /** Runs in the sandbox, after the Application: Robolectric itself creates a provider only when its authority is queried. */
    public static final class Providers {
        public static void create() throws Exception {
            Application app = RuntimeEnvironment.getApplication();
            // WorkManager is up already: the Application's Configuration.Provider initialised it on demand.
            // androidx.startup counts its WorkManagerInitializer as done, as if it had run first.
            Field initialized = AppInitializer.class.getDeclaredField("mInitialized");
            initialized.setAccessible(true);
            @SuppressWarnings("unchecked")
            Map<Class<?>, Object> done = (Map<Class<?>, Object>) initialized.get(AppInitializer.getInstance(app));
            done.put(WorkManagerInitializer.class, WorkManager.getInstance(app));
            for (ProviderInfo provider : app.getPackageManager()
                    .getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
                app.getContentResolver().acquireContentProviderClient(provider.authority).close();
            }
        }
    }
}
