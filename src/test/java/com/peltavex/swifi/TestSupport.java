package com.peltavex.swifi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.NetworkResponse;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.NoCache;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.peltavex.swifi.activity.HomeActivity;
import com.peltavex.swifi.network.VolleyRequest;
import com.peltavex.swifi.util.DESUtil;
import com.peltavex.swifi.util.SharedPreferencesInfo;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.BindException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import backend.BackendServer;

/**
 * Test support shared by every area's tests: the backend stand-in (stubs/server/backend), started once per JVM
 * on 127.0.0.1:8000; signing in as its account the way LoginActivity saves a login; and waiting for a Volley
 * reply by idling the Robolectric main looper. Each sign-in starts the stand-in's store again from its data file
 * (stubs/backend.json), so a test sees the seed plus what it made itself.
 */
public final class TestSupport {
    private static final String RUNNING = "swifi.backend.running";
    private static JsonObject account;

    private TestSupport() {
    }

    /**
     * Starts the stand-in once per JVM (a system property marks it, as each Robolectric sandbox has its own copy of
     * this class). While another process holds the port (another checkout's test run) it waits up to a minute for
     * it, then uses whatever answers there (e.g. the stand-in started alone).
     */
    public static synchronized void startServer() {
        if (account != null) {
            return;
        }
        long end = System.currentTimeMillis() + 60_000;
        while (System.getProperty(RUNNING) == null && System.currentTimeMillis() < end) {
            try {
                new BackendServer("stubs/backend.json").start();
                System.setProperty(RUNNING, "true");
            } catch (BindException portHeld) {
                sleep(250);
            } catch (Exception e) {
                throw new IllegalStateException("backend stand-in didn't start", e);
            }
        }
        account = JsonParser.parseString(fetch("/account")).getAsJsonObject();
    }

    private static String fetch(String path) {
        try (InputStream in = new URL("http://127.0.0.1:" + BackendServer.PORT + path).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new IllegalStateException("backend stand-in doesn't answer " + path, e);
        }
    }

    /** The stand-in's account, as LoginActivity would save it under "swifi_account". */
    public static String account() {
        startServer();
        return account.get("swifi_account").getAsString();
    }

    /**
     * Starts the stand-in, resets its store to the seed, and saves what LoginActivity saves after a login as its
     * account.
     */
    public static void signIn(Context context) {
        startServer();
        fetch("/reset");
        SharedPreferencesInfo.saveTagString(context, "swifi_account", account.get("swifi_account").getAsString());
        SharedPreferencesInfo.saveTagString(context, "swifi_phone_num", account.get("swifi_account").getAsString());
        SharedPreferencesInfo.saveTagString(context, "public_rsa_key", account.get("public_rsa_key").getAsString());
        SharedPreferencesInfo.saveTagInt(context, "login", 1);
        Globals.g_encrypTime = 0; // VolleyRequest signs afresh with this key, not with one cached by an earlier test
        // Fresh request queues: a reply left in flight by an earlier test is dropped with that test's main looper,
        // and Volley would hold every later call to the same address behind the unfinished one.
        setQueue(null);
    }

    /**
     * Answers every later string call with reply (a response JSON, or "" for an empty body), DES-encrypted under the
     * call's key as the server does, in place of the stand-in; null (or signIn) puts the stand-in back.
     */
    public static void answer(String reply) {
        if (reply == null) {
            setQueue(null);
            return;
        }
        RequestQueue queue = new RequestQueue(new NoCache(), request -> {
            try {
                return new NetworkResponse(DESUtil.encrypt(reply, Globals.g_tempKey).getBytes());
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        queue.start();
        setQueue(queue);
    }

    private static void setQueue(RequestQueue queue) {
        try {
            for (String name : new String[] { "mRequestQueue", "mMutipartRequestQueue" }) {
                Field field = VolleyRequest.class.getDeclaredField(name);
                field.setAccessible(true);
                field.set(null, queue);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Idles the main looper (where Volley delivers replies) with short sleeps until condition holds, for at most
     * 30 s. Returns whether it held.
     */
    public static boolean waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            sleep(20);
        }
    }

    /** Starts HomeActivity. Its Wi-Fi tab reads the scan, which a phone gives as a list (Robolectric's default is null). */
    public static ActivityController<HomeActivity> startHome() {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setScanResults(new ArrayList<>());
        return Robolectric.buildActivity(HomeActivity.class).setup();
    }

    /** The text of the TextView id under parent. */
    public static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The text of the TextView id on the activity's screen. */
    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The list's own rows, without its header views (a pull-to-refresh list has one). */
    public static ListAdapter rows(ListView list) {
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
