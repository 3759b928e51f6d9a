package com.sun.hydraulics;

import org.junit.runners.model.FrameworkMethod;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.AppInstrumentationConfiguration;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import standin.TestServer;

/**
 * Robolectric's runner, loading the app's own classes in its sandbox (see
 * AppInstrumentationConfiguration), with the app pointed at the stand-in server.
 */
public class AppTestRunner extends RobolectricTestRunner {
    static {
        // Retrofit and OkHttp take this to mean Android: Retrofit then calls back on the main
        // thread, as on a phone.
        System.setProperty("java.vm.name", "Dalvik");
        // Before any sandbox loads InterfaceManager, which reads the server's address once.
        TestServer.get();
    }

    public AppTestRunner(Class<?> testClass) throws Exception {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        try {
            return new AppInstrumentationConfiguration(super.createClassLoaderConfig(method));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
