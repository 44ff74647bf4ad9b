/*
 * Runs indoor positioning by wiring the compass and beacon listening services to the position and
 * geofence calculators, and reports results to a weakly held delegate. Ranging callbacks push
 * readings into both calculators. A background loop started by start() checks Bluetooth and
 * reachability, asks for a location and geofence entries about every 2 s, and posts every callback
 * to the main looper. start() needs a delegate and verified providers, and stop() ends the loop by
 * clearing running. Map queries are forwarded to the wrapped map provider.
 */
package com.galrodor.lbs.indoorpositioning.sdk.common;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.galrodor.lbs.indoormapviewer.common.Route;
import com.galrodor.lbs.indoormapviewer.maps.Map2D;
import com.galrodor.lbs.indoorpositioning.sdk.beacon.BeaconGeofenceCalculator;
import com.galrodor.lbs.indoorpositioning.sdk.beacon.BeaconGeofenceProvider;
import com.galrodor.lbs.indoorpositioning.sdk.beacon.BeaconListeneningServiceDelegate;
import com.galrodor.lbs.indoorpositioning.sdk.beacon.BeaconListeningService;
import com.galrodor.lbs.indoorpositioning.sdk.beacon.BeaconLocationProvider;
import com.galrodor.lbs.indoorpositioning.sdk.beacon.BeaconPositionCalculator;
import com.galrodor.lbs.indoorpositioning.sdk.compass.CompassService;
import com.galrodor.lbs.indoorpositioning.sdk.compass.CompassServiceDelegate;
import com.galrodor.lbs.indoorpositioning.sdk.maps.MapProvider;

import java.lang.ref.WeakReference;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public class IndoorPositioningService implements BeaconListeneningServiceDelegate, RunnableService, CompassServiceDelegate, MapProvider {
    /**
     * Held weakly so the service does not keep the listener alive; start() does nothing while this
     * is null, and each callback is skipped when get() returns null.
     */
    public WeakReference<IndoorPositioningServiceDelegate> delegate = null;
    private Context context;
    private boolean running;
    /** The polling loop that start() began last; an older loop ends on its next pass. */
    private volatile Thread loop;

    private CompassService compassService;
    private BeaconListeningService beaconListeningService;
    private BeaconPositionCalculator positionCalculator;
    private BeaconGeofenceCalculator geofenceCalculator;
    MapProvider mapProvider;

    /**
     * Last reported states, both assumed true at first, so the first change detected must be a
     * loss.
     */
    boolean bluetoothAvailable;
    boolean internetReachable;
    boolean tracking;
    boolean providersVerified;
    /**
     * When set, the loop reports this location on every pass instead of the computed one.
     */
    IndoorLocation mockLocation;
    Handler handler = new Handler(Looper.getMainLooper());
    public IndoorPositioningService(Context context, BeaconLocationProvider beaconLocationProvider, BeaconGeofenceProvider beaconGeofenceProvider, MapProvider mapProvider, IndoorLocation mockloc) {
        this.context = context;
        this.tracking = false;
        this.mockLocation = mockloc;
        // All three providers are verified once here; the result gates start() and is what
        // verifyProvider returns.
        this.providersVerified = beaconLocationProvider.verifyProvider() && beaconGeofenceProvider.verifyProvider() && mapProvider.verifyProvider();
        this.mapProvider = mapProvider;
        this.mapProvider.getMapList();
        this.positionCalculator = new BeaconPositionCalculator(beaconLocationProvider);
        this.geofenceCalculator = new BeaconGeofenceCalculator(beaconGeofenceProvider, beaconLocationProvider);
        this.running = false;
        this.bluetoothAvailable = true;
        this.internetReachable = true;
    }
    /**
     * Signal-check flags sent with every reading to the position calculator; chkfilter is also
     * changed through setFilter.
     */
    public boolean chkrssi = true;
    public boolean chkfilter = false;
    public boolean chkslide = false;
    public boolean chkaverage = false;
    /** Host and port that checkReach connects to. */
    public String reachHost = "74.125.224.72";
    public int reachPort = 80;

    /**
     * Counts down calls to checkReach; a probe runs only on every tenth call, about every 20 s
     * given the loop's 2 s sleep.
     */
    private int reachCheckCountdown = 10;
    /**
     * Reachability means a TCP connection to reachHost:reachPort opens within 2 s, and any
     * exception counts as unreachable. Only a change from the last known state is posted to the
     * delegate.
     */
    public synchronized void checkReach(){
        reachCheckCountdown--;
        if(reachCheckCountdown>0) return;
        else reachCheckCountdown = 10;
        boolean reachable = false;
        try (Socket sock = new Socket()) {
            SocketAddress sockaddr = new InetSocketAddress(reachHost, reachPort);
            int timeoutMs = 2000;
            sock.connect(sockaddr, timeoutMs);
            reachable = true;
        }catch(Exception e){}
        if (reachable != internetReachable){
            if (!reachable){
                final IndoorPositioningServiceDelegate listener = delegate.get();
                // Returning here leaves internetReachable unchanged, so the same change is
                // detected again at a later probe.
                if (listener == null) return;

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.didLostConnectivity();
                    }
                });
            } else {
                final IndoorPositioningServiceDelegate listener = delegate.get();
                if (listener == null) return;

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.didGainConnectivity();
                    }
                });
            }
            internetReachable = reachable;
        }

    }

    /**
     * Uses the same every-tenth-call throttle as checkReach.
     */
    private int bluetoothCheckCountdown = 10;
    public synchronized void checkBluetooth(){
        bluetoothCheckCountdown--;
        if(bluetoothCheckCountdown>0) return;
        else bluetoothCheckCountdown = 10;
        // Bluetooth counts as available only when a default adapter exists and is enabled.
        boolean available = true;
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        if (bluetoothAdapter == null) {
            available = false;
        } else if (!bluetoothAdapter.isEnabled()) {
            available = false;
        }

        if (available != bluetoothAvailable){
            if (!available){
                final IndoorPositioningServiceDelegate listener = delegate.get();
                if (listener == null) return;

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.didLostBluetooth();
                    }
                });
            } else {
                final IndoorPositioningServiceDelegate listener = delegate.get();
                if (listener == null) return;

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.didGainBluetooth();
                    }
                });
            }
            bluetoothAvailable = available;
        }
    }

    /**
     * In the position calculator, tracking queues measurement records on each calculation and
     * uploads them in batches.
     */
    public void setTrack(boolean enable){
        this.tracking = enable;
        this.positionCalculator.setTrack(enable);
        this.geofenceCalculator.setTrack(enable);
    }
    /**
     * The flag reaches the position calculator two ways: it is stored in the calculator's
     * filtering field and sent as chkfilter with every later reading.
     */
    public void setFilter(boolean enable){
        this.chkfilter = enable;
        this.positionCalculator.setFilter(enable);
    }

    @Override
    public Collection<Map<String, Object>> getMapList() {
        return this.mapProvider.getMapList();
    }

    @Override
    public Map2D getMapWithId(Long mapId) {
        return this.mapProvider.getMapWithId(mapId);
    }

    @Override
    public boolean verifyProvider() {
        return providersVerified;
    }

    @Override
    public Map<Long, Route> findRouteFrom(IndoorLocation start, IndoorLocation end, boolean favorElevators) {
        return this.mapProvider.findRouteFrom(start, end, favorElevators);
    }

    @Override
    public void didReceiveAzimuth(final Double azimuth) {

        final IndoorPositioningServiceDelegate listener = delegate.get();
        if (listener == null) return;

        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.didReceiveHeading(azimuth);
            }
        });
    }

    @Override
    public void didRangeBeacon(String uuid, Integer major, Integer minor, Integer rssi) {
        positionCalculator.addBeaconMeasurement(uuid, major, minor, rssi, this.chkrssi, this.chkfilter, this.chkslide, this.chkaverage);
        geofenceCalculator.addBeaconMeasurement(uuid, major, minor, rssi);
    }

    @Override
    public void start() {
        if (running || this.delegate == null)
            return;

        final IndoorPositioningServiceDelegate listener = delegate.get();

        if (!providersVerified){

            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener!=null)
                        listener.failedWithProviderVerificationError();
                }
            });
            return;
        }

        // Created on the first start only, with this service as its weak delegate.
        if (compassService == null){
            compassService = new CompassService(context);
            compassService.delegate = new WeakReference<CompassServiceDelegate>(this);
        }
        compassService.start();

        if (beaconListeningService == null){
            beaconListeningService = new BeaconListeningService(context);
            beaconListeningService.delegate = new WeakReference<BeaconListeneningServiceDelegate>(this);
        }
        beaconListeningService.start();

        running = true;

        // Polling loop that checks, calculates and reports about every 2 s until stop() clears
        // running or a later start() replaces it. Callbacks are posted to the main looper, not
        // run on this thread.
        loop = new Thread(){
            public void run(){
                Handler handler = new Handler(Looper.getMainLooper());
                while(running && loop == this){
                    checkBluetooth();
                    checkReach();

                    // In mock mode, a fixed strong reading from a fixed beacon is injected on each
                    // pass, so the calculator keeps data even without real ranging.
                    if(mockLocation!=null) {
                        positionCalculator.addBeaconMeasurement("B9407F30-F5F8-466E-AFF9-25556B57FE6D", 34269, 33581, -35, chkrssi, chkfilter, chkslide, chkaverage);
                    }
                    final IndoorLocation location = positionCalculator.calculateLocation();
                    // The delegate is read on each pass, so a listener set or cleared while
                    // running takes effect on the next pass.
                    final IndoorPositioningServiceDelegate observer = delegate.get();
                    // In mock mode the computed location is ignored and the mock one is posted, so
                    // didLostLocation is never sent.
                    if (mockLocation!=null) {
                        if (observer!=null) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    observer.didReceiveLocation(mockLocation);
                                }
                            });
                        }
                    } else {

                        // A null location, meaning no live beacon is left, becomes a
                        // didLostLocation callback on every pass until beacons return.
                        if (location != null) {
                            if (observer != null) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        observer.didReceiveLocation(location);
                                    }
                                });
                            }
                        } else {
                            if (observer != null) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        observer.didLostLocation();
                                    }
                                });
                            }
                        }
                    }

                    // Geofence entries are still calculated from ranged beacons in mock mode, and
                    // each one is posted as its own callback.
                    List<Geofence> geofences = geofenceCalculator.calculateGeofenceEntryEvents();
                    if (geofences != null) {
                        for (final Geofence geofence: geofences){

                            if (observer!=null) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        observer.didEnterGeofence(geofence);
                                    }
                                });
                            }

                        }
                    }

                    // An interrupt only prints the trace; the loop keeps running until running is
                    // cleared or a newer loop replaces it.
                    try {
                        Thread.sleep(2000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        loop.start();
    }

    @Override
    public void stop() {
        if (!running) return;
        compassService.stop();
        beaconListeningService.stop();
        running = false;
    }

    @Override
    public boolean isRunning() {
        return this.running;
    }



}
