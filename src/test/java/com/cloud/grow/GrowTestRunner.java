/*
 * Changes Robolectric's runner only in how each test method's class loader is configured; the
 * constructor hands the test class through unchanged.
 */
package com.cloud.grow;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric's runner with the server stand-in (package server) kept out of the sandbox, so that one server with
 * one state serves the whole test JVM.
 */
public class GrowTestRunner extends RobolectricTestRunner {

	public GrowTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		// Starts from the default configuration for this method and adds one exclusion, so every
		// other instrumentation choice stays Robolectric's own.
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("server").build();
	}
}
