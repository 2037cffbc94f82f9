package com.renrinex.android.asdk.core;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.renrinex.android.asdk.core.report.datong.DatongReport;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * Wraps the process's Instrumentation. It reports http(s) view intents, then hands every start and
 * the create/resume callbacks to the wrapped instance.
 */
public class ProxyInstrumentation extends Instrumentation {

    private final Instrumentation original;

    public ProxyInstrumentation(Instrumentation original) {
        this.original = original;
        // The framework reads the instrumentation's own state (thread, contexts, monitors) from the
        // installed instance, so the proxy takes over the wrapped instance's.
        for (Field field : Instrumentation.class.getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers())) continue;
            try {
                field.setAccessible(true);
                field.set(this, field.get(original));
            } catch (Exception e) {
                InstrumentationHook.logger.info("Instrumentation field not copied:" + field.getName());
            }
        }
    }

    /**
     * Calls the hidden seven-argument execStartActivity whose target has the given type (Activity
     * or String) on the wrapped instance. Any reflection failure is rethrown unchecked and aborts
     * the start.
     */
    private ActivityResult invokeOriginal(Class<?> targetType, Object... args) {
        try {
            Method execStartActivity = Instrumentation.class.getDeclaredMethod(
                    "execStartActivity",
                    Context.class,
                    IBinder.class,
                    IBinder.class,
                    targetType,
                    Intent.class,
                    int.class,
                    Bundle.class
            );
            return (ActivityResult) execStartActivity.invoke(original, args);
        } catch (Exception e) {
            throw new RuntimeException("Failed to invoke original method", e);
        }
    }
    /**
     * Example: a 250-char value becomes its first 200 chars plus "...", 203 in all.
     */
    private String limitString(String s) {
        return s.length() > 200 ? s.substring(0, 200) + "..." : s;
    }

    /**
     * intent must be non-null. The report runs on the caller's thread. The extras walk runs on a
     * new thread, so unparcelling errors are logged instead of breaking the start.
     */
    private void printIntent(String what,Intent intent) {
        if (Intent.ACTION_VIEW.equals(intent.getAction())
                && intent.getDataString() != null
                && (intent.getDataString().startsWith("http://") || intent.getDataString().startsWith("https://"))){
            DatongReport.reportLoadWebEvent(false,intent.getDataString());
        }
        new Thread(()->{
            try {
                intent.toString();
                intent.getAction();
                intent.getDataString();
                Bundle extras = intent.getExtras();
                if (extras != null && !extras.isEmpty()) {
                    for (String key : extras.keySet()) {
                        Object value = extras.get(key);
                        String valueStr = value != null ? value.toString() : "null";
                        limitString(valueStr);
                    }
                }
            } catch (Exception e) {
                InstrumentationHook.logger.info("Error printing intent:" + e.getMessage());
            }
        }).start();
    }

    @Override
    public void callActivityOnCreate(Activity activity, Bundle icicle) {
        original.callActivityOnCreate(activity, icicle);
    }

    @Override
    public void callActivityOnResume(Activity activity) {
        original.callActivityOnResume(activity);
    }

    // The rest of the lifecycle and the runner's calls go to the wrapped instance as they would uninstalled.
    @Override
    public void callActivityOnStart(Activity activity) {
        original.callActivityOnStart(activity);
    }

    @Override
    public void callActivityOnRestart(Activity activity) {
        original.callActivityOnRestart(activity);
    }

    @Override
    public void callActivityOnPause(Activity activity) {
        original.callActivityOnPause(activity);
    }

    @Override
    public void callActivityOnStop(Activity activity) {
        original.callActivityOnStop(activity);
    }

    @Override
    public void callActivityOnDestroy(Activity activity) {
        original.callActivityOnDestroy(activity);
    }

    @Override
    public void callApplicationOnCreate(Application app) {
        original.callApplicationOnCreate(app);
    }

    @Override
    public boolean onException(Object obj, Throwable e) {
        return original.onException(obj, e);
    }

    @Override
    public void runOnMainSync(Runnable runner) {
        original.runOnMainSync(runner);
    }

    @Override
    public void waitForIdleSync() {
        original.waitForIdleSync();
    }

    @Override
    public Activity startActivitySync(Intent intent) {
        return original.startActivitySync(intent);
    }

    @Override
    public Context getContext() {
        return original.getContext();
    }

    @Override
    public Context getTargetContext() {
        return original.getTargetContext();
    }

    @Override
    public void finish(int resultCode, Bundle results) {
        original.finish(resultCode, results);
    }

    @Override
    public ActivityResult execStartActivity(
            Context who, IBinder contextThread, IBinder token,
            Activity target, Intent intent, int requestCode, Bundle options) {
        // Reporting comes before the start, so the load is recorded even if the start fails.
        printIntent("startActivity1",intent);
        return invokeOriginal(Activity.class, who, contextThread, token, target, intent, requestCode, options);
    }

    @Override
    public ActivityResult execStartActivity(Context who, IBinder contextThread, IBinder token,
                                            String target, Intent intent, int requestCode, Bundle options) {
        printIntent("startActivity2",intent);
        return  invokeOriginal(String.class, who, contextThread, token, target, intent, requestCode, options);
    }

    public ActivityResult execStartActivity(Context who, IBinder contextThread, IBinder token,
                                            Activity target, Intent intent, int requestCode) {
        printIntent("startActivity3",intent);
        return  invokeOriginal(Activity.class, who, contextThread, token, target, intent, requestCode, null);
    }
}
