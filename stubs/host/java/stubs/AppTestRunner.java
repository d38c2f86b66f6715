// Host part of the start (not a stand-in itself): the Robolectric runner that prepares the machine
// before Robolectric creates the app's Application from the manifest; the sign-in stand-in's TLS
// trust must be in place before the app builds its Auth0 client.
package stubs;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Sandbox;

import java.lang.reflect.Method;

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
        super.beforeTest(sandbox, method, bootstrappedMethod);
    }
}
