package ie.evtenia.rpa.luas;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import ie.evtenia.rpa.luas.screens.tabhost.LuasTabActivity;
import ie.evtenia.rpa.luas.utils.ServerUrl;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.shadows.ShadowTabHost;

import stubs.server.TramServer;

/**
 * The host's part, which a device does and Robolectric does not: starts the stand-in server and the
 * launcher activity, lets time pass, and starts a tab's activity from its TabSpec. Used by the tests
 * and by StartApp.
 */
public final class AppHost {

    private AppHost() {}

    private static final Map<Activity, ActivityController<?>> controllers = new WeakHashMap<>();

    /** Robolectric's TabHost never builds tab views; this one gives the current tab's title view. */
    @Implements(TabHost.class)
    public static class TabHostShadow extends ShadowTabHost {
        public final List<TabHost.TabSpec> specs = new ArrayList<>();

        @Implementation
        @Override
        protected void addTab(TabHost.TabSpec spec) {
            super.addTab(spec);
            specs.add(spec);
        }

        @Implementation
        protected View getCurrentTabView() {
            TabHost.TabSpec spec = getCurrentTabSpec();
            FrameLayout view = new FrameLayout(RuntimeEnvironment.getApplication());
            TextView title = new TextView(view.getContext());
            title.setId(android.R.id.title);
            title.setText(Shadow.<ShadowTabSpec>extract(spec).getIndicatorLabel());
            view.addView(title);
            return view;
        }
    }

    /**
     * Robolectric's Activity skips a managed dialog's onCreate before onPrepareDialog and prepares it
     * only once; this one keeps Android's own showDialog, dismissDialog and removeDialog.
     */
    @Implements(Activity.class)
    public static class ActivityShadow extends ShadowActivity {
        @RealObject
        private Activity real;

        @Implementation
        @Override
        protected void showDialog(int id) {
            showDialog(id, null);
        }

        @Implementation
        @Override
        protected boolean showDialog(int id, Bundle args) {
            return reflector(ManagedDialogs.class, real).showDialog(id, args);
        }

        @Implementation
        @Override
        protected void dismissDialog(int id) {
            reflector(ManagedDialogs.class, real).dismissDialog(id);
        }

        @Implementation
        @Override
        protected void removeDialog(int id) {
            reflector(ManagedDialogs.class, real).removeDialog(id);
        }
    }

    @ForType(Activity.class)
    interface ManagedDialogs {
        @Direct
        boolean showDialog(int id, Bundle args);

        @Direct
        void dismissDialog(int id);

        @Direct
        void removeDialog(int id);
    }

    public static TramServer startServer() throws Exception {
        TramServer server = TramServer.start(0);
        System.setProperty(ServerUrl.SERVER_PROPERTY, server.url());
        return server;
    }

    public static void stopServer(TramServer server) {
        if (server != null) {
            server.stop();
        }
        System.clearProperty(ServerUrl.SERVER_PROPERTY);
    }

    public static TramScheduleApplication app() {
        return (TramScheduleApplication) RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper, letting step of time pass each round, until done or timeout (real time). */
    public static boolean waitFor(BooleanSupplier done, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (System.currentTimeMillis() < end) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            if (done.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return done.getAsBoolean();
    }

    /** Starts the manifest's launcher activity, with fine location granted. */
    public static Activity launch() {
        Application app = app();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return start(launcher);
    }

    /** Launches the app and follows it through the splash into the tab activity. */
    public static ActivityController<LuasTabActivity> startTabs() {
        launch();
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(app()).getNextStartedActivity()) != null
                && LuasTabActivity.class.getName().equals(started[0].getComponent().getClassName()), 10000);
        if (started[0] == null) {
            throw new AssertionError("LuasTabActivity was not started");
        }
        return Robolectric.buildActivity(LuasTabActivity.class, started[0]).setup();
    }

    public static TabHostShadow tabs(LuasTabActivity activity) {
        return Shadow.extract(activity.getTabHost());
    }

    /** Starts the activity of the tab with this tag, as TabHost would. */
    public static <T extends Activity> T openTab(LuasTabActivity activity, String tag) {
        TabHostShadow tabs = tabs(activity);
        TabHost.TabSpec spec = tabs.getSpecByTag(tag);
        activity.getTabHost().setCurrentTabByTag(tag);
        return start(Shadow.<ShadowTabHost.ShadowTabSpec>extract(spec).getContentAsIntent());
    }

    /** The activity started last, forgetting all started before it. */
    public static Intent lastStarted() {
        Intent last = null;
        for (Intent next; (next = shadowOf(app()).getNextStartedActivity()) != null; ) {
            last = next;
        }
        return last;
    }

    /** Taps the row at position in the list of the chooser dialog shown last. */
    public static void chooseInDialog(int position) {
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.list_chooser);
        list.getAdapter().getView(position, null, list).performClick();
        shadowOf(getMainLooper()).idle();
    }

    /** The controller of an activity that start made, to pause, resume or destroy it as the system would. */
    public static ActivityController<?> controller(Activity activity) {
        return controllers.get(activity);
    }

    /** Creates, starts and resumes the activity that the intent names, as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T start(Intent intent) {
        try {
            Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
            ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
            controllers.put(controller.get(), controller);
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
