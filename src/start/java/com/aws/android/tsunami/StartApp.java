package com.aws.android.tsunami;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app under Robolectric: the Application, then the launcher activity, or the activity
 * or widget provider named by -Dstart=ClassName. Prints the texts shown and saves
 * target/start/screenshot.png. Run: mvn -B test -Pstart [-Dstart=...]
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestWidgetApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("[start] application: " + app.getClass().getSuperclass().getName());
        String target = System.getProperty("start", "");
        View view;
        if (target.isEmpty()) {
            Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(app.getPackageName());
            ResolveInfo info = app.getPackageManager().resolveActivity(launch, 0);
            view = startActivity(Class.forName(info.activityInfo.name), launch);
        } else {
            Class<?> cls = Class.forName(target.contains(".") ? target : find(target));
            if (AppWidgetProvider.class.isAssignableFrom(cls)) {
                view = addWidget(app, cls);
            } else {
                view = startActivity(cls, new Intent());
            }
        }
        printTexts(view);
        screenshot(view, new File("target/start/screenshot.png"));
    }

    private static String find(String simpleName) {
        for (String pkg : new String[] {"activity", "widget"}) {
            try {
                return Class.forName("com.aws.android.tsunami." + pkg + "." + simpleName).getName();
            } catch (ClassNotFoundException e) {
                // try the next package
            }
        }
        throw new IllegalArgumentException("no activity or widget provider named " + simpleName);
    }

    @SuppressWarnings("unchecked")
    private static View startActivity(Class<?> cls, Intent intent) {
        Activity activity = Robolectric.buildActivity((Class<? extends Activity>) cls,
                intent.setClassName(RuntimeEnvironment.getApplication(), cls.getName()))
                .setup().visible().get();
        System.out.println("[start] activity: " + cls.getName() + " title=" + activity.getTitle());
        return activity.getWindow().getDecorView();
    }

    private static View addWidget(Application app, Class<?> provider) {
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int id = 1;
        widgets.bindAppWidgetId(id, new ComponentName(app, provider));
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .setComponent(new ComponentName(app, provider))
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {id}));
        shadowOf(Looper.getMainLooper()).idle();
        View view = widgets.getViewFor(id);
        System.out.println("[start] widget " + id + ": " + provider.getName());
        view.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        return view;
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("[start] text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i));
        }
    }

    private static void screenshot(View view, File png) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("[start] screenshot: " + png.getAbsolutePath()
                + " (" + bitmap.getWidth() + "x" + bitmap.getHeight() + ")");
    }
}
