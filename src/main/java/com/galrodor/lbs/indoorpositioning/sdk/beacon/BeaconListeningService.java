/*
 * Wraps the AltBeacon BeaconManager to range every beacon in view with back-to-back scans of about
 * 1.1 s. Each reading with RSSI below -5 goes to a weakly held delegate as UUID, major, minor and
 * RSSI. A RegionBootstrap restarts ranging when the region is entered while running. The running
 * flag makes repeated start calls do nothing.
 */
package com.galrodor.lbs.indoorpositioning.sdk.beacon;

import android.content.Context;
import android.os.RemoteException;
import android.util.Log;

import com.galrodor.lbs.indoorpositioning.sdk.common.RunnableService;

import java.lang.ref.WeakReference;
import java.util.Collection;

import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.BeaconParser;
import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.Region;
import org.altbeacon.beacon.startup.BootstrapNotifier;
import org.altbeacon.beacon.startup.RegionBootstrap;

public class BeaconListeningService implements RunnableService, RangeNotifier, BootstrapNotifier {
    /**
     * Weak, so the service does not keep the delegate alive; a null field or a cleared referent
     * drops readings.
     */
    public WeakReference<BeaconListeneningServiceDelegate> delegate = null;        
    private boolean running = false;
    private BeaconManager beaconManager = null;
    private Region region;
    private RegionBootstrap regionBootstrap;
    private Context context;
    
    public BeaconListeningService(Context context) {
        this.context = context;
        // The manager is shared across the application, so this service configures the instance
        // other users see.
        beaconManager = BeaconManager.getInstanceForApplication(this.context);
        // Each layout defines three identifiers, which didRangeBeaconsInRegion reads as UUID,
        // major and minor.
        beaconManager.getBeaconParsers().add(new BeaconParser().setBeaconLayout("m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24"));
        beaconManager.getBeaconParsers().add(new BeaconParser().setBeaconLayout("m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24,d:25-25"));
        beaconManager.getBeaconParsers().add(new BeaconParser().setBeaconLayout("m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24"));
        // Null identifiers make the region match any beacon.
        this.region = new Region("all beacons", null, null, null);

    }

    @Override
    public void start() {
        if (running) return;

        // The bootstrap reports region entry and exit back to this object.
        this.regionBootstrap = new RegionBootstrap(this, region);
        beaconManager.setBackgroundMode(false);
        beaconManager.setForegroundScanPeriod(1100l);
        beaconManager.setBackgroundScanPeriod(1100l);
        // A zero pause between 1100 ms scans keeps scanning continuous.
        beaconManager.setForegroundBetweenScanPeriod(0l);
        beaconManager.setBackgroundBetweenScanPeriod(0l);
        try {
            // updateScanPeriods applies the periods set above; it and the ranging call may throw
            // RemoteException.
            beaconManager.updateScanPeriods();
            beaconManager.startRangingBeaconsInRegion(region);
            beaconManager.setRangeNotifier(this);

        } catch (RemoteException e) {
            Log.e("BCNSRV", e.getMessage());
        }
        BeaconManager.setDebug(false);

        this.running = true;
    }

    @Override
    public void stop() {
        try {
            // Requires a prior start, because regionBootstrap is only created there.
            this.regionBootstrap.disable();
            beaconManager.stopRangingBeaconsInRegion(region);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        this.running = false;
    }

    @Override
    public boolean isRunning() {
        return this.running;
    }
    
    @Override
    public void didRangeBeaconsInRegion(Collection<org.altbeacon.beacon.Beacon> beacons, Region region) {
        if (this.delegate == null) return;
        BeaconListeneningServiceDelegate d = delegate.get();

        for (org.altbeacon.beacon.Beacon b :beacons) {
            // Only RSSI values below -5 pass; for example -70 is forwarded while -3 or 0 is
            // skipped.
            if (d != null && b.getRssi() < -5) {
                // The UUID is upper-cased so it matches the upper-case keys used by listeners.
                d.didRangeBeacon(b.getId1().toString().toUpperCase(), b.getId2().toInt(), b.getId3().toInt(), b.getRssi());
            }
        }
    }

    @Override
    public void didDetermineStateForRegion(int state, Region region){

    }
    @Override
    public void didEnterRegion(Region region){
        try {
        // Entering the region while running re-arms ranging; otherwise the service stops ranging.
        if(this.running)
        {
                beaconManager.startRangingBeaconsInRegion(this.region);
                beaconManager.setRangeNotifier(this);
        }
        else
        {
            stop();
        }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
    @Override
    public void didExitRegion(Region region){
    }
    public Context getApplicationContext(){
        return context;
    }
  
}
