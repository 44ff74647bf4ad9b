/*
 * Keeps the latest RSSI readings of known beacons and turns them into an indoor position. Ranging
 * callbacks feed addBeaconMeasurement, which registers a beacon on its first reading using the
 * location, transmit power and id from the location provider. calculateLocation then drops beacons
 * silent longer than the timeout, picks the location id of the loudest live beacon, and passes the
 * beacons on that location to the energy-based algorithm. Both methods are synchronized on the
 * instance because they share the beacon map. With tracking on, each calculation also queues
 * measurement records and sends them in batches through the provider.
 */
package com.galrodor.lbs.indoorpositioning.sdk.beacon;

import android.util.Log;

import com.galrodor.lbs.indoorpositioning.Algorithm;
import com.galrodor.lbs.indoorpositioning.Wlan;
import com.galrodor.lbs.indoorpositioning.algorithm.EnergyBasedAlgorithm;
import com.galrodor.lbs.indoorpositioning.algorithm.geom.Point2D;
import com.galrodor.lbs.indoorpositioning.api.model.MeasurmentInfo;
import com.galrodor.lbs.indoorpositioning.api.model.WlanMeasurmentInfo;
import com.galrodor.lbs.indoorpositioning.sdk.common.IndoorLocation;
import com.galrodor.lbs.indoorpositioning.sdk.common.Position2D;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class BeaconPositionCalculator {
	
	/**
	 * Supplies beacon positions, transmit power and ids, and receives tracked measurement batches;
	 * when null, no beacon is ever registered.
	 */
	private final BeaconLocationProvider locationProvider;
	/**
	 * Registered beacons keyed by uuid:major:minor; an entry leaves only when calculateLocation
	 * finds it stale.
	 */
	Map<String, Beacon> beacons;
	/**
	 * Beacons handed to the algorithm; cleared and refilled on each calculation.
	 */
	Collection<Wlan> candidates;
	Map<String, Wlan> wlans;
	
	/**
	 * Age in milliseconds after which a beacon with no new reading is removed, 30 s by default.
	 */
	double timeoutMillis;
	
	boolean tracking;
	/**
	 * Tracked records waiting for upload; emptied after each batch is sent.
	 */
	List<WlanMeasurmentInfo> pendingMeasurements = new ArrayList<WlanMeasurmentInfo>();
	
	public BeaconPositionCalculator(BeaconLocationProvider locationProvider){
		this.locationProvider = locationProvider;
		this.tracking = false;
		this.timeoutMillis = 30.0*1000.0;
		this.beacons = new HashMap<String, Beacon>();
		this.candidates = new ArrayList<Wlan>();
		wlans = new HashMap<String, Wlan>();
	}
	
	boolean filtering;
	public void setFilter(boolean filter){
		this.filtering = filter;
	}
	
	public void setTrack(boolean track){
		this.tracking = track;
	}
	
	/**
	 * Joins the three ids with colons; a null major or minor appears as "null" in the key.
	 */
	private String beaconKey(String uuid, Integer major, Integer minor){
		return uuid+":"+String.valueOf(major)+":"+String.valueOf(minor);
	}
	
	/**
	 * An unknown beacon is looked up here; if the provider is null or has no location for it, the
	 * reading is dropped and the beacon stays unregistered, so the lookup repeats on its next
	 * reading. The check flags go to the beacon unchanged.
	 */
	public synchronized void addBeaconMeasurement(String uuid, Integer major, Integer minor, Integer rssi, boolean chkrssi, boolean chkfilter, boolean chkslide, boolean chkaverage){
		String key = beaconKey(uuid, major, minor);
		if (!beacons.containsKey(key)){
			if (locationProvider==null){
				return;
			}
			
			IndoorLocation beaconLocation = locationProvider.getBeaconLocation(uuid, major, minor);
			if (beaconLocation == null){
				return;
			}
			
			double beaconTxPower = locationProvider.getBeaconTxPower(uuid, major, minor);
			Beacon newBeacon = new Beacon(key, beaconTxPower, beaconLocation.position.x, beaconLocation.position.y, beaconLocation.locationId, uuid, major, minor, locationProvider.getBeaconId(uuid, major, minor));
			beacons.put(key, newBeacon);
			newBeacon.addRssiMeasurement(rssi, chkrssi, chkfilter, chkslide, chkaverage);
		} else {
			beacons.get(key).addRssiMeasurement(rssi, chkrssi, chkfilter, chkslide, chkaverage);
		}
	}
	
	/**
	 * Returns null once no beacon is left after pruning; otherwise returns the algorithm's point
	 * tagged with the chosen location id. Example: live beacon A with latest RSSI -70 on location
	 * 1 and B with -60 on location 2 give location 2, and only B becomes a candidate.
	 */
	public synchronized IndoorLocation calculateLocation(){
		
		candidates.clear();
		Log.e("BCNCALC","START POS CALC");
		// first iterate through all beacons
		//calculate beacon with highest rssi
		BigInteger maxLid = BigInteger.valueOf(-1);
		// This start value lies below any real RSSI, so the first live beacon with history replaces it.
		double maxRSSI = -500.0;
		// One cut-off for both loops, so beacons that time out below are not considered here.
		double oldestLive = System.currentTimeMillis() - timeoutMillis;
		// The strict comparison keeps the first beacon met in map iteration order when latest
		// readings tie.
		for (Map.Entry<String, Beacon> entry : this.beacons.entrySet())
			if (entry.getValue().getRSSIHistory().size()>0 && entry.getValue().getLastUpdate() >= oldestLive) {
				if (entry.getValue().getRSSIHistory().get(entry.getValue().getRSSIHistory().size()-1)>maxRSSI){
					maxLid = entry.getValue().getLocationId();
					maxRSSI = entry.getValue().getRSSIHistory().get(entry.getValue().getRSSIHistory().size()-1);
				}
		}
		//delete timeout beacons and collect beacons with the location id of the beacon with highest rssi
		Iterator<Map.Entry<String, Beacon>> it = beacons.entrySet().iterator();
	    while (it.hasNext()) {
	        Map.Entry<String, Beacon> entry = it.next();
	        // Removing through the iterator lets the map shrink while it is walked.
	        if (entry.getValue().getLastUpdate() < oldestLive)
	        	it.remove();
	        else{
		        if(maxLid == BigInteger.valueOf(-1)){
		        	maxLid = entry.getValue().getLocationId();
		        }
		        if(entry.getValue().getLocationId().equals(maxLid)){
		        	candidates.add(entry.getValue());
		        	Log.e("BCNCALC","IN: x:"+entry.getValue().getLocation().getXLocation()+" y:"+entry.getValue().getLocation().getYLocation()+" rssi:"+entry.getValue().getRSSIHistory().get(0)+" id:"+entry.getKey());
	        	}
	        }
	    }
		
	    // Checked after pruning, so a map of only stale beacons yields no position.
	    if (beacons.size()<1)
	    	return null;
	    
	    Algorithm positioningAlgorithm = EnergyBasedAlgorithm.getInstance();
	    Point2D position = positioningAlgorithm.performPositioning(this.candidates, this.wlans);
	    IndoorLocation location = new IndoorLocation(maxLid, new Position2D(position.getXLocation(), position.getYLocation()));

	    // Each tracking pass queues one record per remaining beacon, holding every sample of its
	    // RSSI history stamped with the computed position.
	    if (location!=null && tracking==true)
    	{
    		for (Beacon beacon : this.beacons.values()){
    			WlanMeasurmentInfo measurements = new WlanMeasurmentInfo();
    			measurements.setLocationId(location.locationId.longValue());
    			measurements.setWlanInfo(beacon.getWlanInfo());

    			List<MeasurmentInfo> measurementList = new ArrayList<MeasurmentInfo>();
				for (double rssi: beacon.getRSSIHistory()){
					MeasurmentInfo measurement = new MeasurmentInfo();
					measurement.setCalcuatedX((float)location.position.x);
					measurement.setCalcuatedY((float)location.position.y);
					measurement.setFrequency(1);
					measurement.setMeasuredAt(System.currentTimeMillis());
					measurement.setSignalStrength((int)rssi);
					measurement.setTxPower((int)beacon.getTxPower());
					measurementList.add(measurement);
				}
				measurements.setMeasurments(measurementList);
				pendingMeasurements.add(measurements);
	    	}
			// The threshold counts beacon records, not samples: with five live beacons per pass,
			// the fifth pass brings the list to 25 and triggers a send.
			if (pendingMeasurements.size() > 20){
				// Send measurement information to server
				locationProvider.sendMeasurementTrack(pendingMeasurements);
				pendingMeasurements.clear();
	    	}
    	}
	    
	    if(location==null)
	    	Log.e("BCNCALC","END POS CALC loc not found");
	    else
	    	Log.e("BCNCALC","END POS CALC x:"+location.position.x+" y:"+location.position.y);
	    
		return location;
	}
}
