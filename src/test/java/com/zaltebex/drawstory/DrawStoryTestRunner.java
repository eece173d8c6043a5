package com.zaltebex.drawstory;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric, with the game-server stand-in loaded once for the whole JVM: test classes that need
 * another sandbox (e.g. native graphics) then reach the same server and its data.
 */
public class DrawStoryTestRunner extends RobolectricTestRunner {

    public DrawStoryTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("com.zaltebex.drawstory.server")
                .build();
    }
}
