/*
 * Runs a singleton proximity tracker. start checks the API key and client id with one HTTP request
 * on an AsyncTask; on success it starts a BeaconListeningService whose ranging callbacks go to
 * rangeDelegate. Each reading is posted to the main thread, kept only if its key is in
 * trackedBeacons, and reported to the listener with an RSSI-based proximity class. running,
 * starting and verifier together stop overlapping starts and let stop cancel a pending one.
 */
package com.galrodor.lbs.indoorpositioning.proximity;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.galrodor.lbs.indoorpositioning.sdk.beacon.BeaconListeneningServiceDelegate;
import com.galrodor.lbs.indoorpositioning.sdk.beacon.BeaconListeningService;

import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VFProximityManager {

    public interface VFProximityListener {
        void onStarted();
        void onNotStarted(String reason);
        void onBeaconUpdate(VFProximityBeacon beacon, int proximity);
    }

    public static final int PROXIMITY_UNKNOWN = 0;
    public static final int PROXIMITY_IMMEDIATE = 1;
    public static final int PROXIMITY_NEAR = 2;
    public static final int PROXIMITY_FAR = 3;

    BeaconListeningService beaconService = null;
    private static VFProximityManager instance = null;
    private Map<String, VFProximityBeacon> trackedBeacons = new HashMap<>();
    VFProximityListener listener = null;
    boolean running = false;
    boolean starting = false;
    /** The verification that a pending start waits for; stop cancels it. */
    CredentialsVerifier verifier = null;
    /**
     * Kept as a strong field because the service holds the delegate only through a WeakReference;
     * without this reference the delegate could be collected and ranging updates would silently
     * stop.
     */
    final BeaconListeneningServiceDelegate rangeDelegate = new BeaconRangeDelegate();

    private VFProximityManager() {

    }

    /**
     * Synchronized so concurrent first calls cannot create two instances.
     */
    public static synchronized VFProximityManager getInstance() {
        if (instance == null) {
            instance = new VFProximityManager();
        }
        return instance;
    }

    public void start(String endPoint, final String apiKey, final Long clientId, final Context appContext) {
        // Calls made while running, or while a verification is still pending, are ignored, so only
        // one verification result is ever awaited.
        if (!running && !starting) {
            starting = true;
            // onPostExecute runs on the main thread, so the state changes and listener calls in
            // this callback happen there.
            CredentialsVerifier task = new CredentialsVerifier(endPoint, apiKey, clientId) {
                public void onVerificationResult(Boolean result) {
                    if (result) {
                        // The service is created once and reused when start runs again after stop.
                        if (beaconService == null) {
                            beaconService = new BeaconListeningService(appContext.getApplicationContext());
                        }
                        beaconService.delegate = new WeakReference<BeaconListeneningServiceDelegate>(rangeDelegate);
                        beaconService.start();
                        running = true;
                        if (listener != null)
                            listener.onStarted();
                    } else {
                        if (listener != null)
                            listener.onNotStarted("ApiKey or ClientId could not be verified.");
                    }
                    // Cleared after the result has been handled, on both the success and the
                    // failure path, or by stop.
                    starting = false;
                }

                @Override
                public void onPostExecute(Boolean result) {
                    onVerificationResult(result);
                }
            };
            verifier = task;
            // The task needs no parameters; the endpoint and credentials travel in its fields.
            task.execute();
        }
    }

    public void stop() {
        // A cancelled verification never delivers its result, so nothing starts after this.
        if (starting) {
            // verifier is non-null here because start assigns it before setting starting.
            verifier.cancel(false);
            starting = false;
        }
        if (running) {
            // beaconService is non-null whenever running is true, since running is only set after
            // the service starts.
            beaconService.stop();
            running = false;
        }
    }

    public boolean isRunning() {
        return running;
    }

    public void addBeacon(VFProximityBeacon b) {
        // Keyed by the beacon's key, so adding an equal beacon replaces the earlier one.
        trackedBeacons.put(b.key, b);
    }

    public void removeBeacon(VFProximityBeacon b) {
        trackedBeacons.remove(b.key);
    }

    public List<VFProximityBeacon> getTrackedBeacons() {
        // Returns a copy, so callers can change the list without touching the tracked set; the
        // order follows the HashMap and is unspecified.
        return new ArrayList<>(this.trackedBeacons.values());
    }

    public void setProximityListener(VFProximityListener l) {
        listener = l;
    }

    class CredentialsVerifier extends AsyncTask<Void,Void,Boolean> {
        private final String apiKey;
        private final Long clientId;
        private final String endpointUrl;

        public CredentialsVerifier(String endpointUrl,  String apiKey, Long clientId) {
            this.clientId = clientId;
            this.apiKey = apiKey;
            this.endpointUrl = endpointUrl;
        }

        protected Boolean verifyCredentials(Void... voids) {
            HttpURLConnection conn = null;
            try {
                // The REST path is appended directly to the endpoint string.
                URL url = new URL(endpointUrl+"/api/rest/wlan/getWlanVendor");
                conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("GET");
                conn.setRequestProperty("Content-type", "application/json");
                conn.setRequestProperty("X-API-KEY", apiKey);
                conn.setRequestProperty("X-CLIENT-ID", String.valueOf(clientId));
                conn.setUseCaches(false);
                conn.setAllowUserInteraction(false);
                conn.setConnectTimeout(30000);
                conn.setReadTimeout(30000);
                conn.connect();
                // Only exactly 200 counts as verified; any other code, and any exception, falls
                // through to false.
                if (conn.getResponseCode() == 200)
                    return true;
            } catch (Exception e) {
                // String.valueOf turns a null exception message into the text "null".
                Log.e("Proximity", String.valueOf(e.getMessage()));
            } finally {
                // conn stays null if building the URL or opening the connection threw.
                if (conn != null)
                    conn.disconnect();
            }
            return false;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            return verifyCredentials(voids);
        }
    }

    private class BeaconRangeDelegate implements BeaconListeneningServiceDelegate {
        Handler h = new Handler(Looper.getMainLooper());
        @Override
        public void didRangeBeacon(String uuid, Integer major, Integer minor, final Integer rssi) {
            // genKey upper-cases the UUID, so this key matches keys from VFProximityBeacon,
            // whatever the case of the reported UUID.
            final String key = VFProximityBeacon.genKey(uuid, major, minor);
            // Posting to the main looper makes the lookup and listener call run on the same thread
            // as the start callbacks.
            h.post(new Runnable() {
                @Override
                public void run() {
                    // Readings for untracked keys are dropped; tracked ones use a fixed txPower of
                    // -65.0 for every beacon.
                    if (trackedBeacons.containsKey(key)) {
                        if (listener != null)
                            listener.onBeaconUpdate(trackedBeacons.get(key), estimateProximity(rssi, -65.0));
                    }
                }
            });
        }
    }

    private static int estimateProximity(double rssi, double txPower) {
        // Estimates the distance from the RSSI to tx power ratio and maps it to a proximity class

        double accuracy;
        // A zero RSSI gives accuracy -1, which maps to PROXIMITY_UNKNOWN.
        if (rssi == 0) {
            accuracy =  -1;
        } else {
            // Both values are negative dBm, so the ratio is positive and below 1 when the signal
            // is stronger than txPower.
            double ratio = rssi*1.0/txPower;
            if (ratio < 1.0) {
                // Example: rssi -60 gives ratio 0.923; 0.923^10 is about 0.45, which maps to
                // PROXIMITY_IMMEDIATE.
                accuracy =  Math.pow(ratio,10);
            } else {
                // Example: rssi -65 gives ratio 1.0 and accuracy 1.011 (NEAR); rssi -80 gives
                // ratio 1.231 and about 4.57 (FAR).
                accuracy =  (0.89976)*Math.pow(ratio,7.7095) + 0.111;
            }
        }
        // Cut-offs: below 0.5 is immediate, 0.5 up to and including 4.0 is near, and anything
        // above is far.
        if(accuracy<0) return  PROXIMITY_UNKNOWN;
        else if(accuracy<0.5){
            return PROXIMITY_IMMEDIATE;
        }
        else if(accuracy<=4.0){
            return PROXIMITY_NEAR;
        }
        else {
            return PROXIMITY_FAR;
        }
    }

}
