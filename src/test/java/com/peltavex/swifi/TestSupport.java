package com.peltavex.swifi;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.net.BindException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/**
 * Test support shared by every area's tests: the backend stand-in (stubs/server/backend), started once per JVM
 * on 127.0.0.1:8000; signing in as its account the way LoginActivity saves a login; and waiting for a Volley
 * reply by idling the Robolectric main looper. The stand-in's store lives as long as the JVM, so tests look
 * for what they made themselves rather than for an empty store.
 */
public final class TestSupport {
    private static JsonObject account;

    private TestSupport() {
    }

    /** Starts the stand-in unless it is already running (in this JVM, another sandbox, or alone). */
    public static synchronized void startServer() {
        if (account != null) {
            return;
        }
        try {
            new BackendServer("stubs/backend.json").start();
        } catch (BindException alreadyRunning) {
            // another test class (its own Robolectric sandbox) or a standalone run holds the port
        } catch (Exception e) {
            throw new IllegalStateException("backend stand-in didn't start", e);
        }
        try (InputStream in = new URL("http://127.0.0.1:" + BackendServer.PORT + "/account").openStream()) {
            account = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (Exception e) {
            throw new IllegalStateException("backend stand-in doesn't answer", e);
        }
    }

    /** The stand-in's account, as LoginActivity would save it under "swifi_account". */
    public static String account() {
        startServer();
        return account.get("swifi_account").getAsString();
    }

    /** Starts the stand-in and saves what a login as its account saves: swifi_account, public_rsa_key, login. */
    public static void signIn(Context context) {
        startServer();
        context.getSharedPreferences("swifi", Context.MODE_PRIVATE).edit()
                .putString("swifi_account", account.get("swifi_account").getAsString())
                .putString("public_rsa_key", account.get("public_rsa_key").getAsString())
                .putInt("login", 1)
                .commit();
    }

    /**
     * Idles the main looper (where Volley delivers replies) with short sleeps until condition holds, for at most
     * 10 s. Returns whether it held.
     */
    public static boolean waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }
}
