package com.tordato.stubs.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Host glue: the part of the Android system that Robolectric leaves to the caller. It runs the
 * services the app starts, as the system would, until each stops itself; opens the activities the
 * app starts; and reads the texts a screen shows. Services the app binds run for real
 * (robolectric.bindRealServices, set in surefire's argLine) while they are bound.
 */
public class AppHost {

    /** Runs the main thread's queue, with the clock moved on by the given time. */
    public static void idle(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    /**
     * Runs the main thread's queue, where players and sessions report, with the clock moving on as
     * it runs, until the condition holds (at most 20 s).
     */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    /**
     * Runs each service the app has asked to start, in order, until it stops itself (at most
     * timeoutMillis each), and returns their classes; a bound one gets the request and runs on.
     */
    @SuppressWarnings("unchecked")
    public static List<Class<?>> runStartedServices(long timeoutMillis) throws Exception {
        // Started services run one at a time here, each to its end before the next is created; the
        // system runs them side by side.
        List<Class<?>> ran = new ArrayList<>();
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            Object bound = boundServices().get(intent.getComponent());
            if (bound != null) {
                // running already: the bind's own intent (Robolectric lists binds with the starts)
                // starts nothing; a start request goes to the running instance, as the system's
                // does, and is not waited for (the bind keeps the service running)
                Service service = ReflectionHelpers.getField(bound, "service");
                Map<Intent.FilterComparison, ?> binds = ReflectionHelpers.getField(bound, "binders");
                if (service != null && !binds.containsKey(new Intent.FilterComparison(intent))) {
                    // Every start request gets start id 1 and flags 0 here. The system gives each
                    // request a higher id than the last, and stopSelf(int) checks against that
                    // latest id.
                    service.onStartCommand(intent, 0, 1);
                }
                continue;
            }
            Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            ServiceController<? extends Service> controller = Robolectric.buildService(type, intent).create().startCommand(0, 1);
            long end = System.currentTimeMillis() + timeoutMillis;
            while (!shadowOf(controller.get()).isStoppedBySelf()) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError(type.getSimpleName() + " did not finish in " + timeoutMillis + " ms");
                }
                idle(Duration.ZERO);
                Thread.sleep(50);
            }
            idle(Duration.ZERO);
            controller.destroy();
            ran.add(type);
        }
        return ran;
    }

    /**
     * Ends the services still bound when a test ends, as the system does once their clients are
     * gone: each one unbound and destroyed (its onDestroy releases its player), so that none plays
     * on into the next test and asks to be started there.
     */
    public static void destroyBoundServices() {
        idle(Duration.ZERO); // the destroys that unbinds have posted
        for (Object bound : boundServices().values()) {
            if (ReflectionHelpers.getField(bound, "service") != null) {
                ReflectionHelpers.callInstanceMethod(bound, "unbindAndDestroy");
            }
        }
        boundServices().clear();
    }

    /** The services the app has bound, which Robolectric runs for real, by component. */
    private static Map<ComponentName, ?> boundServices() {
        Object instrumentation = Shadow.extract(ShadowInstrumentation.getInstrumentation());
        return ReflectionHelpers.getField(ReflectionHelpers.getField(instrumentation, "realBoundServices"), "records");
    }

    /** Opens (created, started, resumed, visible) the next activity the app started, or null. */
    public static Activity openStartedActivity() throws ClassNotFoundException {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null) {
            return null;
        }
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        idle(Duration.ZERO);
        return controller.get();
    }

    /** Creates the manifest's content providers, as the system does when the app starts. */
    @SuppressWarnings("unchecked")
    public static void installProviders() throws Exception {
        android.content.Context app = RuntimeEnvironment.getApplication();
        for (android.content.pm.ProviderInfo provider : app.getPackageManager()
                .getPackageInfo(app.getPackageName(), android.content.pm.PackageManager.GET_PROVIDERS).providers) {
            Robolectric.setupContentProvider((Class<android.content.ContentProvider>) Class.forName(provider.name), provider.authority);
        }
    }

    /**
     * Has binds to the service fail while the manifest does not declare it, as the system's do
     * (Robolectric would hand the caller no binder).
     */
    public static void refuseBindsIfUndeclared(Class<? extends Service> type) {
        android.content.ComponentName name = new android.content.ComponentName(RuntimeEnvironment.getApplication(), type);
        if (RuntimeEnvironment.getApplication().getPackageManager().resolveService(new Intent().setComponent(name), 0) == null) {
            shadowOf(RuntimeEnvironment.getApplication()).declareComponentUnbindable(name);
        }
    }

    /** The texts of the shown text views under root, in layout order. */
    public static List<String> visibleTexts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }
}
