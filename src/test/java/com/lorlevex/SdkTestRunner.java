/*
 * Runs Robolectric tests while loading the org.apache.http package from the test classpath instead
 * of Robolectric's instrumenting class loader. As a result, the SDK's HttpClient calls use the
 * full library.
 */
package com.lorlevex;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric with the full Apache HttpClient: android-all holds only a part of org.apache.http,
 * whose SSLSocketFactory the client's HTTPS connections can't use.
 */
public class SdkTestRunner extends RobolectricTestRunner {
    public SdkTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // Extends the default per-method configuration rather than replacing it, so only that
        // package's loading changes.
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("org.apache.http").build();
    }
}
