package com.synovan.adapters;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import stub.server.StubRunner;

/**
 * StubRunner giving each test method its own sandbox, so that each test starts the mediation (its
 * singletons, managers and controllers) as a fresh app does.
 */
public class FreshAppRunner extends StubRunner {
    public FreshAppRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquireClass("fresh.app." + method.getName())
                .build();
    }
}
