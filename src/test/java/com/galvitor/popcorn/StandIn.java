package com.galvitor.popcorn;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.net.Socket;
import java.util.concurrent.Callable;

import org.apache.http.util.EntityUtils;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import com.galvitor.popcorn.gateway.PopcornGateway;

/**
 * Runs the server stand-in (stubs/server) as its own process on the port of "popcorn.server", and
 * waits for the app's background work.
 */
public final class StandIn {
    private static Process server;

    public static void startServer(int usersToUnlock) throws Exception {
        String port = System.getProperty("popcorn.server").replaceAll(".*:", "");
        server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "stubs/server/PopcornServer.java", port, String.valueOf(usersToUnlock))
                .redirectOutput(new File("target/stand-in-server.log")).redirectErrorStream(true).start();
        for (int i = 0; i < 300; i++) {
            try (Socket socket = new Socket("localhost", Integer.parseInt(port))) {
                return;
            } catch (Exception e) {
                Thread.sleep(100);
            }
        }
        fail("the server stand-in did not start");
    }

    public static void stopServer() throws Exception {
        server.destroy();
        server.waitFor();
    }

    /** Runs the main looper until the condition holds, while background work goes on. */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call())
                return;
            Thread.sleep(25);
        }
        fail("timed out");
    }

    public static Location place(double latitude, double longitude) {
        Location location = new Location(LocationManager.PASSIVE_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        return location;
    }

    /** Makes the given place this device's last known one. */
    public static void deviceAt(double latitude, double longitude) {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setLastKnownLocation(LocationManager.PASSIVE_PROVIDER, place(latitude, longitude));
    }

    /** Signs a user up through the gateway and returns the auth token. */
    public static String signUp(String username) throws Exception {
        String body = EntityUtils.toString(PopcornGateway.registerUser(username, "secret").getEntity());
        return new JSONObject(body).getString("auth_token");
    }

    /** Signs a user up and stores the login as LoginSignUpActivity does, with the introduction seen. */
    public static String logIn(String username) throws Exception {
        String token = signUp(username);
        RuntimeEnvironment.getApplication().getSharedPreferences("POPCORN_APP", 0).edit()
                .putString("auth_token", token).putString("logged", "yes")
                .putString("device_token", "seen").commit();
        return token;
    }

    /** The texts (or, where empty, the hints) of the shown text views under a view. */
    public static String texts(View view) {
        if (view instanceof ViewGroup) {
            StringBuilder all = new StringBuilder();
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                all.append(texts(((ViewGroup) view).getChildAt(i)));
            return all.toString();
        }
        if (!(view instanceof TextView) || view.getVisibility() != View.VISIBLE)
            return "";
        TextView text = (TextView) view;
        CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
        return shown == null || shown.length() == 0 ? "" : shown + "\n";
    }
}
