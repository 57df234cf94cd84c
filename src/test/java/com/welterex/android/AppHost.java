package com.welterex.android;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.welterex.android.account.RegisterActivity;
import com.welterex.android.network.ApiRequest;
import com.welterex.android.util.PreferenceUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import gateway.GatewayServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric, its host here, against the gateway replacement: what Android would do
 * (start the launcher activity, open the activities that were started, run the main looper). Used by
 * AppLauncher and the tests.
 */
public final class AppHost {
    private static GatewayServer gateway;
    private static final AtomicInteger mobiles = new AtomicInteger((int) (System.nanoTime() % 1000000));

    private AppHost() {
    }

    /** The gateway replacement, started once on a free port, with ApiRequest.BASE_URL pointed at it. */
    public static synchronized GatewayServer gateway() {
        if (gateway == null) {
            gateway = GatewayServer.start(0);
        }
        ApiRequest.BASE_URL = gateway.getGatewayUrl();
        return gateway;
    }

    /** Runs the main looper, advancing its clock, until the condition holds; fails after ten seconds. */
    public static void until(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs the main looper for the given time of its clock, as a user waiting would. */
    public static void idle(long millis) {
        for (long i = 0; i < millis; i += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(50, millis - i)));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The next activity the app asked to start, or null. */
    public static Intent nextStarted() {
        Application app = RuntimeEnvironment.getApplication();
        return shadowOf(app).getNextStartedActivity();
    }

    /** Creates, starts and resumes the activity the intent names, as Android would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(Intent intent) {
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Starts the app from the manifest's launcher activity and returns the activity showing once it has handed over. */
    public static Activity start() {
        Application app = RuntimeEnvironment.getApplication();
        Activity splash = open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        Intent[] next = new Intent[1];
        until("the splash to hand over", () -> (next[0] = nextStarted()) != null || splash.isFinishing());
        return next[0] == null ? splash : open(next[0]);
    }

    /** A mobile number no test has used yet. */
    public static String newMobile() {
        return String.format("139%08d", mobiles.incrementAndGet());
    }

    /** Stores the gateway's API host, as the splash does on a start. */
    public static void storeHost() {
        PreferenceUtils.setApiHost(RuntimeEnvironment.getApplication(), gateway().getHostUrl());
    }

    /** Registers a new user through RegisterActivity, as a user would; returns its mobile, logged in. */
    public static String register(String password) {
        storeHost();
        String mobile = newMobile();
        RegisterActivity activity = open(new Intent(RuntimeEnvironment.getApplication(), RegisterActivity.class));
        ((EditText) activity.findViewById(R.id.et_phone)).setText(mobile);
        activity.findViewById(R.id.btn_get_verifycode).performClick();
        until("the SMS code", () -> gateway.lastSmsCode(mobile) != null);
        ((EditText) activity.findViewById(R.id.et_input_verifycode)).setText(gateway.lastSmsCode(mobile));
        ((EditText) activity.findViewById(R.id.et_password)).setText(password);
        ((EditText) activity.findViewById(R.id.et_repeat_password)).setText(password);
        activity.findViewById(R.id.btn_register).performClick();
        until("the registration", activity::isFinishing);
        nextStarted();
        return mobile;
    }
}
