/*
 * Stand-in for the phone's radio and sensors, which Robolectric (the Android host here) lacks:
 * it binds AltBeacon's service, enters the beacon region, hands ranged beacons to AltBeacon's
 * range notifiers, sends accelerometer and magnetometer readings, and switches Bluetooth, as a
 * phone would. The example and the tests play the phone's part through it.
 */
package com.galrodor.lbs.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Messenger;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.MonitorNotifier;
import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.Region;
import org.altbeacon.beacon.service.BeaconService;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.util.ArrayList;
import java.util.List;

public class PhoneStandIn {
    private final Application app;
    private final Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
    private final Sensor magnetometer = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
    private final List<Beacon> inRange = new ArrayList<Beacon>();

    /**
     * Gives the app a bindable beacon service and the two sensors that a compass needs; call it
     * before the app starts its services.
     */
    public PhoneStandIn(Application app) {
        this.app = app;
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BeaconService.class),
                new Messenger(new Handler(Looper.getMainLooper())).getBinder());
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(accelerometer);
        shadowOf(sensors).addSensor(magnetometer);
    }

    /** Runs what the app has posted to the main looper. */
    public void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The phone enters the region of every beacon. */
    public void enterRegion() {
        idle();
        BeaconManager manager = BeaconManager.getInstanceForApplication(app);
        for (MonitorNotifier notifier : new ArrayList<MonitorNotifier>(manager.getMonitoringNotifiers())) {
            notifier.didEnterRegion(new Region("all beacons", null, null, null));
        }
        idle();
    }

    /** Adds a beacon to the next scan's sightings. */
    public PhoneStandIn see(String uuid, int major, int minor, int rssi) {
        inRange.add(new Beacon.Builder().setId1(uuid).setId2(String.valueOf(major)).setId3(String.valueOf(minor))
                .setRssi(rssi).build());
        return this;
    }

    /** Hands the scan's sightings to the range notifiers, then starts a new scan. */
    public void scan() {
        BeaconManager manager = BeaconManager.getInstanceForApplication(app);
        for (RangeNotifier notifier : new ArrayList<RangeNotifier>(manager.getRangingNotifiers())) {
            notifier.didRangeBeaconsInRegion(new ArrayList<Beacon>(inRange), new Region("all beacons", null, null, null));
        }
        inRange.clear();
    }

    /** One reading of each sensor, gravity and magnetic field in the device's axes. */
    public void compass(float[] gravity, float[] magneticField) {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, gravity).build());
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(magnetometer, magneticField).build());
    }

    public void bluetooth(boolean on) {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(on);
    }
}
