package com.tordato.stubs.start;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.util.ReflectionHelpers;

/**
 * Host glue: each test's application starts in a process of its own. Robolectric creates a new
 * application for every test but keeps one JVM, so androidx's process-wide singletons would carry
 * the earlier applications' state: ProcessLifecycleOwner their observers (the usage tracker's, each
 * counting a session) and started activities, androidx.startup's AppInitializer the initializers it
 * has run (it would not attach the process lifecycle to a later application). Both start afresh
 * before the application is created. Registered in META-INF/services of the test resources.
 */
public class NewProcess implements TestEnvironmentLifecyclePlugin {

    @Override
    public void onSetupApplicationState() {
        try {
            ClassLoader sandbox = Thread.currentThread().getContextClassLoader();
            Class<?> owner = Class.forName("androidx.lifecycle.ProcessLifecycleOwner", true, sandbox);
            Object process = ReflectionHelpers.getStaticField(owner, "sInstance");
            Class<?> registry = Class.forName("androidx.lifecycle.LifecycleRegistry", true, sandbox);
            Class<?> lifecycleOwner = Class.forName("androidx.lifecycle.LifecycleOwner", true, sandbox);
            ReflectionHelpers.setField(process, "mRegistry", ReflectionHelpers.callConstructor(registry,
                    ReflectionHelpers.ClassParameter.from(lifecycleOwner, process)));
            ReflectionHelpers.setField(process, "mStartedCounter", 0);
            ReflectionHelpers.setField(process, "mResumedCounter", 0);
            ReflectionHelpers.setField(process, "mPauseSent", true);
            ReflectionHelpers.setField(process, "mStopSent", true);
            // Only these two singletons start afresh. Other static state of earlier applications
            // stays in the JVM, unlike in a new process.
            ReflectionHelpers.setStaticField(Class.forName("androidx.startup.AppInitializer", true, sandbox), "sInstance", null);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
