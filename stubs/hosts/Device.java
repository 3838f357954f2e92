package stubs.hosts;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

import java.net.InetAddress;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the phone around the app under Robolectric (the host). Robolectric only records
 * the activities and services an app starts; this starts each one, as the system would (a stack
 * of activities: the top one is shown, a finished one goes and the one below comes back), runs
 * the main looper while the socket and task threads answer, and announces the controller
 * stand-in on the network for the app's service discovery.
 */
public final class Device {

    private static final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<>();
    private static final Deque<ActivityController<? extends Activity>> activities = new ArrayDeque<>();

    /** Starts the app from its launcher activity, as the manifest declares it. */
    public static Activity launch() {
        Context app = RuntimeEnvironment.getApplication();
        start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        run(200);
        return top();
    }

    /** The activity on top, the one the user sees. */
    public static Activity top() {
        return activities.isEmpty() ? null : activities.peek().get();
    }

    /** The Back key on the top activity. */
    public static void back() {
        top().onBackPressed();
        run(200);
    }

    /**
     * Up navigation as the system does it (Activity.navigateUpTo, see {@link UpNavigation}): the
     * calling activity and those between it and the nearest activity below of the up intent's
     * class finish, and that one comes back. Without one below, only the caller finishes (false).
     */
    static boolean navigateUp(android.os.IBinder token, Intent up) {
        List<Activity> from = new ArrayList<>();
        for (ActivityController<? extends Activity> controller : activities) {
            Activity activity = controller.get();
            if (from.isEmpty() && activity.getActivityToken() != token) {
                continue;
            }
            if (!from.isEmpty() && activity.getClass().getName().equals(up.getComponent().getClassName())) {
                from.forEach(Activity::finish);
                return true;
            }
            from.add(activity);
        }
        if (!from.isEmpty()) {
            from.get(0).finish();
        }
        return false;
    }

    @SuppressWarnings("unchecked")
    private static void start(Intent intent) {
        Class<? extends Activity> type;
        try {
            type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        resumeBelow(true);
        ActivityController<? extends Activity> below = activities.peek();
        if (below != null) {
            below.pause();
        }
        if (activities.size() >= 50) {
            throw new IllegalStateException("the app keeps starting activities: " + activities.size() + " open, now " + type.getName());
        }
        activities.push(Robolectric.buildActivity(type, intent).setup());
        if (below != null) {
            below.stop();
        }
    }

    /** Ends an activity; only the top one is still resumed, the ones below are stopped already. */
    private static void close(ActivityController<? extends Activity> controller, boolean top) {
        if (top) {
            controller.pause().stop();
        }
        controller.destroy();
    }

    /**
     * When the activity below a finished top comes back, or -1: as the system, it resumes it only
     * after the top's pause and the work that top started (services, a closing socket).
     */
    private static long resumeBelowAt = -1;

    private static void resumeBelow(boolean now) {
        if (resumeBelowAt >= 0 && (now || System.currentTimeMillis() >= resumeBelowAt)) {
            resumeBelowAt = -1;
            if (!activities.isEmpty()) {
                activities.peek().restart().resume();
            }
        }
    }

    private static void deliverStartedActivities() {
        resumeBelow(false);
        ShadowApplication app = shadowOf((Application) RuntimeEnvironment.getApplication());
        Intent intent;
        while ((intent = app.getNextStartedActivity()) != null) {
            if (intent.getComponent() != null
                    && intent.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
                start(intent);
            }
        }
        ActivityController<? extends Activity> top = activities.peek();
        boolean topRemoved = false;
        for (Iterator<ActivityController<? extends Activity>> it = activities.iterator(); it.hasNext(); ) {
            ActivityController<? extends Activity> controller = it.next();
            if (controller.get().isFinishing()) {
                close(controller, controller == top);
                topRemoved |= controller == top;
                it.remove();
            }
        }
        if (topRemoved && !activities.isEmpty()) {
            resumeBelowAt = System.currentTimeMillis() + 100;
        }
    }

    private Device() {
    }

    /** Runs the app for the given time: started services get their intents, posted work runs. */
    public static void run(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            deliverStartedActivities();
            deliverStartedServices();
            discover();
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        } while (System.currentTimeMillis() < end);
        deliverStartedActivities();
        deliverStartedServices();
        discover();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the app until the condition holds or the time is up; returns the condition. */
    public static boolean runUntil(java.util.function.BooleanSupplier condition, long millis) {
        // Three times the time asked: a loaded machine is slow, and the wait ends when the condition holds.
        long end = System.currentTimeMillis() + 3 * millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            run(20);
        }
        return true;
    }

    @SuppressWarnings("unchecked")
    private static void deliverStartedServices() {
        ShadowApplication app = shadowOf((Application) RuntimeEnvironment.getApplication());
        // Only the intents started before this pass: one a service's work starts (a screen's log
        // off closing the socket again) waits for the next pass, after finished screens have gone,
        // as the system queues it behind them.
        List<Intent> started = new ArrayList<>();
        Intent next;
        while ((next = app.getNextStartedService()) != null) {
            started.add(next);
        }
        for (Intent intent : started) {
            try {
                Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
                ServiceController<? extends Service> controller = services.get(type);
                if (controller == null) {
                    controller = Robolectric.buildService(type, intent).create();
                    services.put(type, controller);
                }
                controller.withIntent(intent).startCommand(0, 1);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Lets the time pass on the app's clock as well: its delayed work (debounced saves, timers) comes due and runs. */
    public static void pass(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
        run(50);
    }

    /** The user allows the app these runtime permissions (e.g. ACCESS_FINE_LOCATION). */
    public static void grant(String... permissions) {
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    /** The phone's position: a GPS fix at these coordinates, to every location listener of the app. */
    public static void locate(double latitude, double longitude) {
        android.location.LocationManager manager = (android.location.LocationManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        android.location.Location fix = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
        shadowOf(manager).simulateLocation(fix);
        run(50);
    }

    /** Stops the services it started (their onDestroy runs), as the system does when the app ends. */
    public static void shutdown() {
        boolean top = resumeBelowAt < 0;
        resumeBelowAt = -1;
        try {
            while (!activities.isEmpty()) {
                close(activities.pop(), top);
                top = false;
            }
            for (ServiceController<? extends Service> controller : services.values()) {
                controller.destroy();
            }
        } finally {
            activities.clear();
            services.clear();
            announced.clear();
            told.clear();
            unresolved.clear();
        }
    }

    /** The controllers announced on the network, as resolved; each discovery the app starts later finds them too. */
    private static final List<NsdServiceInfo> announced = new ArrayList<>();
    /** For each discovery listener, the names of the announced services it has been told of. */
    private static final Map<NsdManager.DiscoveryListener, Set<String>> told = new IdentityHashMap<>();
    /** The services found by a discovery, until the app's resolve request for each is answered. */
    private static final Map<NsdServiceInfo, NsdServiceInfo> unresolved = new IdentityHashMap<>();

    /**
     * Announces a controller under the given service name at 127.0.0.1:port to every discovery
     * the app runs, now and later (a discovery started again, as when a screen comes back, finds
     * it as the network would), and answers its resolve requests.
     */
    public static void announce(String serviceName, String serviceType, int port) throws Exception {
        NsdServiceInfo resolved = new NsdServiceInfo();
        resolved.setServiceName(serviceName);
        resolved.setServiceType(serviceType);
        resolved.setHost(InetAddress.getByName("127.0.0.1"));
        resolved.setPort(port);
        announced.add(resolved);
        discover();
        // The app may resolve from a background task a moment later.
        runUntil(() -> !unresolved.containsValue(resolved), 5000);
    }

    /** Tells each discovery of the announced services it has not heard of, and answers the resolve requests made. */
    private static void discover() {
        if (announced.isEmpty()) {
            return;
        }
        NsdManager nsd = (NsdManager) RuntimeEnvironment.getApplication().getSystemService(Context.NSD_SERVICE);
        for (NsdServiceInfo resolved : announced) {
            List<NsdManager.DiscoveryListener> discoveries = shadowOf(nsd).getDiscoveryListeners(resolved.getServiceType());
            for (NsdManager.DiscoveryListener listener : discoveries == null ? List.<NsdManager.DiscoveryListener>of() : discoveries) {
                if (told.computeIfAbsent(listener, l -> new HashSet<>()).add(resolved.getServiceName())) {
                    NsdServiceInfo found = new NsdServiceInfo();
                    found.setServiceName(resolved.getServiceName());
                    found.setServiceType(resolved.getServiceType());
                    unresolved.put(found, resolved);
                    listener.onServiceFound(found);
                }
            }
        }
        for (Iterator<Map.Entry<NsdServiceInfo, NsdServiceInfo>> it = unresolved.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<NsdServiceInfo, NsdServiceInfo> request = it.next();
            NsdServiceInfo resolved = request.getValue();
            List<NsdManager.ResolveListener> listeners = shadowOf(nsd).getResolveListeners(request.getKey());
            if (listeners != null && !listeners.isEmpty()) {
                it.remove();
                for (NsdManager.ResolveListener listener : listeners) {
                    listener.onServiceResolved(resolved);
                }
            }
        }
    }
}
