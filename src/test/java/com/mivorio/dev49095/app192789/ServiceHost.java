package com.mivorio.dev49095.app192789;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.content.res.AssetFileDescriptor;
import android.os.Build;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The host's part in the tests: what Android does with the app's services, which Robolectric only
 * records. A test declares {@code @Config(shadows = ServiceHost.class)} and calls {@link #run()}
 * after the calls that start or bind services. media and assetMedia are the device's decoder:
 * they tell ShadowMediaPlayer how long a source the test plays is.
 */
@Implements(className = "android.app.ContextImpl", isInAndroidSdk = false)
public class ServiceHost extends ShadowContextImpl {

    private static final List<Intent> boundIntents = new ArrayList<>();
    private static final List<ServiceConnection> connections = new ArrayList<>();
    private static final Map<String, Service> services = new HashMap<>();
    private static Application app;
    /** The device's background threads: AsyncTasks wait here until run() runs them, in order. */
    private static final PausedExecutorService background = new PausedExecutorService();
    private static int startId;

    /** Kept for run(), which hands the connection the real binder (Robolectric would hand null). */
    @Implementation
    @Override
    protected boolean bindService(Intent intent, ServiceConnection connection, int flags) {
        if (resolve(intent) == null) return false;
        boundIntents.add(intent);
        connections.add(connection);
        return true;
    }

    /** A connection unbound before run() is not connected. */
    @Implementation
    @Override
    protected void unbindService(ServiceConnection connection) {
        int i = connections.indexOf(connection);
        if (i >= 0) {
            connections.remove(i);
            boundIntents.remove(i);
        }
        super.unbindService(connection);
    }

    /** As Android: an implicit service intent is refused only from target 21 on. */
    @Implementation
    @Override
    protected void validateServiceIntent(Intent intent) {
        if (RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
            super.validateServiceIntent(intent);
        }
    }

    /** What an earlier test's application left is dropped: each test starts with no service. */
    private static Application app() {
        if (app != RuntimeEnvironment.getApplication()) {
            boundIntents.clear();
            connections.clear();
            services.clear();
            app = RuntimeEnvironment.getApplication();
            ShadowPausedAsyncTask.overrideExecutor(background);
        }
        return app;
    }

    /**
     * Creates the services that the intents started or bound since the last run resolve to
     * (once each), delivers the started intents (onStartCommand, or onHandleIntent for an
     * IntentService), connects the bound connections, runs the main looper and the background
     * tasks; repeated until nothing more is started, bound or queued.
     */
    public static void run() {
        boolean more = true;
        while (more) {
            more = false;
            Intent intent;
            while ((intent = shadowOf(app()).getNextStartedService()) != null) {
                Service service = service(intent);
                if (service instanceof IntentService) {
                    ReflectionHelpers.callInstanceMethod(service, "onHandleIntent", ClassParameter.from(Intent.class, intent));
                } else if (service != null) {
                    service.onStartCommand(intent, 0, ++startId);
                }
                more = true;
            }
            while (!boundIntents.isEmpty()) {
                Intent bound = boundIntents.remove(0);
                Service service = service(bound);
                connections.remove(0).onServiceConnected(new ComponentName(service, service.getClass()), service.onBind(bound));
                more = true;
            }
            shadowOf(Looper.getMainLooper()).idle();
            if (background.runAll() > 0) {
                shadowOf(Looper.getMainLooper()).idle();
                more = true;
            }
        }
    }

    /** The service an intent resolves to, created on first use; null when none is declared. */
    public static Service service(Intent intent) {
        ResolveInfo info = resolve(intent);
        if (info == null) return null;
        String name = info.serviceInfo.name;
        if (!services.containsKey(name)) {
            try {
                services.put(name, Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create().get());
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        return services.get(name);
    }

    private static ResolveInfo resolve(Intent intent) {
        return app().getPackageManager().resolveService(intent, 0);
    }

    /** A URL or file path the decoder can play, of the given length. */
    public static void media(String source, int durationMs) {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(source), new MediaInfo(durationMs, 0));
    }

    /** A bundled asset the decoder can play, of the given length. */
    public static void assetMedia(String path, int durationMs) throws IOException {
        // The service opens its own descriptor, so the source is known by its place in the package.
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
        AssetFileDescriptor afd = RuntimeEnvironment.getApplication().getAssets().openFd(path);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength()),
                new MediaInfo(durationMs, 0));
        afd.close();
    }
}
