/*
 * Gives the Robolectric tests a running HTTP service on port 80 and a way to drive the main
 * looper. startService fills YoukuProfile and, when nothing answers on the port, launches the
 * service as a separate java process and waits for it; serviceLog then reads the requests it has
 * logged. idleUntil and advance run work posted to the main looper: the first until a condition
 * holds while real threads catch up, the second by moving its clock. Host builds an activity with
 * a YoukuPlayerBaseView wired to an Events recorder, and Events.last lets a timeout report what
 * the newest recorder had seen.
 */
package com.youku.cloud;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.youku.cloud.base.YoukuPlayerBaseView;
import com.youku.cloud.module.CustomInfo;
import com.youku.cloud.module.PlayerErrorInfo;
import com.youku.cloud.player.PlayerListener;
import com.youku.cloud.player.YoukuPlayerResId;
import com.youku.cloud.player.YoukuProfile;
import com.youku.cloud.player.YoukuRelativeLayout;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.File;
import java.io.InputStream;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/** Starts the service replacement once per JVM and drives the main looper as the platform would. */
public final class TestSupport {

    /**
     * Video ids the service answers differently; the tests expect VID to play and BANNED_VID to
     * end after a custom-info code of 3002.
     */
    public static final String VID = "XMTAwMDAwMA";
    public static final String PRIVATE_VID = "XMjAwMDAwMA";
    public static final String BANNED_VID = "XMzAwMDAwMA";
    public static final String PAID_VID = "XNDAwMDAwMA";

    private TestSupport() {
    }

    /** Starts stubs/server unless it already answers, and sets the app's profile. */
    public static void startService() throws Exception {
        // Set before the early return, so every call fills the profile even when the service is
        // already up.
        YoukuProfile.PID = "pid";
        YoukuProfile.CLIENT_ID = "clientid";
        YoukuProfile.CLIENT_SECRET = "secret";
        // Any process accepting connections on port 80 counts as the service and is reused as it
        // is.
        if (answers()) {
            return;
        }
        // Uses the java launcher of the running JVM to run the source file directly. Both paths
        // are relative to the working directory, and start throws if the target folder is missing.
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        Process server = new ProcessBuilder(java, "stubs/server/VideoServiceStub.java").redirectErrorStream(true)
                .redirectOutput(new File("target/stub-server.log")).start();
        // Destroys the child process when the JVM exits; a service that was found already running
        // is not stopped.
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        // Polls at most 300 times, 100 ms apart, which is about 30 seconds. If the service never
        // answers, this returns quietly and the later requests fail instead.
        for (int i = 0; i < 300 && !answers(); i++) {
            Thread.sleep(100);
        }
    }

    private static boolean answers() {
        // Only a TCP connect, with nothing sent; a refused or failed connect gives false.
        try (Socket socket = new Socket("127.0.0.1", 80)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** The lines the service has logged so far, one a request. */
    public static String serviceLog() throws Exception {
        // Reads the whole body as UTF-8. Any I/O error goes to the caller, which the playback
        // test's idleUntil lambda turns into false.
        try (InputStream in = new URL("http://localhost/stub/log").openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Runs the main looper, letting background work post to it, until the condition holds. */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // At most 1500 rounds with a 10 ms sleep, about 15 seconds of waiting plus the work
        // itself. The condition is checked right after each idle, so one that is already met
        // returns without sleeping.
        for (int i = 0; i < 1500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // The sleep lets worker threads finish and post their results before the next idle.
            Thread.sleep(10);
        }
        // Reports the list of the newest Events, or null if no Host was built yet.
        fail("timed out; " + Events.last);
    }

    /** Moves the main looper's clock, a second at a time. */
    public static void advance(long millis) {
        // Moves the clock in slices of at most one second: 2500 ms gives 1000, 1000 and 500. Work
        // posted with a one-second delay by a task in one slice therefore runs in the next.
        for (long t = 0; t < millis; t += 1000) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(1000, millis - t)));
        }
    }

    /** Records the player's callbacks as short words. */
    public static class Events extends PlayerListener {
        /**
         * The list of the most recently built Events, shared across tests and read here only by
         * idleUntil's failure message.
         */
        static List<String> last;
        public final List<String> list = new CopyOnWriteArrayList<>();

        Events() {
            last = list;
        }

        /**
         * Exact match, so has("error") would miss "error:5"; playToEnd checks the error prefix
         * instead.
         */
        public boolean has(String event) {
            return list.contains(event);
        }

        @Override
        public void onCustomInfoGetted(CustomInfo customInfo) {
            // Each callback appends one word, or word:number, in the order it arrives; tests look
            // entries up by exact text through has.
            list.add("custom");
        }

        @Override
        public void onVideoInfoGetted(boolean success, com.youku.cloud.module.VideoInfo videoInfo) {
            list.add("videoinfo");
        }

        @Override
        public void onVideoNeedPassword(int errorCode) {
            list.add("password:" + errorCode);
        }

        @Override
        public void onPrepared() {
            list.add("prepared");
        }

        @Override
        public void onAdBegin(int index) {
            list.add("adbegin:" + index);
        }

        @Override
        public void onAdCountUpdate(int secondsLeft) {
            list.add("count:" + secondsLeft);
        }

        @Override
        public void onAdEnd(int index) {
            list.add("adend:" + index);
        }

        @Override
        public void onRealVideoStart() {
            list.add("start");
        }

        @Override
        public void OnCurrentPositionChanged(int position) {
            list.add("pos:" + position);
        }

        @Override
        public void onSeekComplete() {
            list.add("seeked");
        }

        @Override
        public void onComplete() {
            list.add("complete");
        }

        @Override
        public void onError(int errorCode, PlayerErrorInfo playerErrorInfo) {
            list.add("error:" + errorCode);
        }
    }

    /** An activity holding a player as an app joins it. */
    public static class Host {
        /**
         * Field initializers run in this order before the constructor body. setup() takes the
         * activity through creation to resumed, the layout and player are built against it, and
         * new Events makes its list Events.last.
         */
        public final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        public final YoukuRelativeLayout root = new YoukuRelativeLayout(activity);
        public final YoukuPlayerBaseView player = new YoukuPlayerBaseView();
        public final Events events = new Events();

        public Host() {
            // a device has an accelerometer, which the orientation listeners watch
            shadowOf((SensorManager) activity.getSystemService(Context.SENSOR_SERVICE))
                    .addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
            activity.setContentView(root);
            player.setResId(new YoukuPlayerResId());
            player.init(root);
            player.attachActivity(activity);
            player.setPlayerListener(events);
        }

        public SurfaceView surface() {
            // Assumes player.init placed a SurfaceView as root's first child; anything else there
            // throws ClassCastException.
            return (SurfaceView) root.getChildAt(0);
        }

        /** What the platform does once the surface exists. */
        public void createSurface() {
            // Robolectric's holder does not call these callbacks itself. Each callback registered
            // by now gets surfaceCreated, so this must come after init; a callback added later
            // misses it.
            ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface()).getFakeSurfaceHolder();
            for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
                callback.surfaceCreated(holder);
            }
        }

        /** What the platform does when the surface goes away. */
        public void destroySurface() {
            ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface()).getFakeSurfaceHolder();
            // Same as createSurface, with surfaceDestroyed.
            for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
                callback.surfaceDestroyed(holder);
            }
        }

        public View view(int id) {
            // Null when no view under root has the id.
            return root.findViewById(id);
        }

        /** Plays to the end, a second at a time. */
        public void playToEnd() {
            // At most 30 one-second advances, which is 30 seconds of looper time. Stops early on
            // "complete" or on any event starting with "error", and returns without failing if
            // neither comes.
            for (int i = 0; i < 30 && !events.has("complete") && !events.list.stream().anyMatch(e -> e.startsWith("error")); i++) {
                advance(1000);
            }
        }
    }
}
