package com.aws.android.tsunami;

import androidx.work.Configuration;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import com.aws.android.tsunami.api.PulseClient;
import com.aws.android.tsunami.app.VersionManager;
import com.aws.android.tsunami.app.WeatherBugWidgetApplication;
import com.aws.android.tsunami.config.ConfigManager;
import com.aws.android.tsunami.location.LocationManager;
import com.aws.android.tsunami.room.DatabaseManager;
import com.aws.android.tsunami.widget.WidgetManager;
import com.aws.android.tsunami.workers.WorkerManager;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * The host's side of the start under Robolectric, which creates no manifest content provider:
 * WorkManager is initialised first, as androidx.startup would on a device, then the app starts.
 * Robolectric keeps static fields from one test to the next, so each start also drops the app's
 * singletons, which would still hold the previous test's Application.
 */
public class TestWidgetApplication extends WeatherBugWidgetApplication {

    @Override
    public void onCreate() {
        for (Class<?> singleton : new Class<?>[] {ConfigManager.class, DatabaseManager.class,
                WorkerManager.class, WidgetManager.class, LocationManager.class, VersionManager.class,
                PulseClient.class}) {
            for (Field field : singleton.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && field.getType() == singleton) {
                    try {
                        field.setAccessible(true);
                        field.set(null, null);
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
        Configuration configuration = new Configuration.Builder().build();
        WorkManagerImpl.setDelegate(new WorkManagerImpl(this, configuration,
                new WorkManagerTaskExecutor(configuration.getTaskExecutor())));
        super.onCreate();
    }
}
