package com.galrodor.lbs.indoorpositioning.algorithm;

import com.galrodor.lbs.indoorpositioning.Algorithm;
import com.galrodor.lbs.indoorpositioning.Wlan;
import com.galrodor.lbs.indoorpositioning.algorithm.geom.Point2D;
import com.galrodor.lbs.indoorpositioning.algorithm.signal.Converter;
import com.galrodor.lbs.indoorpositioning.algorithm.signal.statistics.StatisticsUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *
 *  @file "AbstractAlgorithm.java"
 *
 * Abstract implementation for a Algorithm
 */

public abstract class AbstractAlgorithm implements Algorithm {

  /** Serial Version Unique Identifier */
  private static final long serialVersionUID = 5668241115856582811L;

  /**
   * Returns one mean distance per wlan that has a non-empty RSSI history, keyed by unique ID. A
   * later wlan with the same ID replaces an earlier one. Types other than WiFi and BLE contribute
   * no distance samples.
   */
  @Override
  public Map<String, Double> computeDistances(List<Wlan> detectedWlans) {
    Map<String, Double> distances = new HashMap<String, Double>();

    double meanDistance = 0.0;
    // Reassigned for every wlan, so no value carries over between access points.
    int wifiFrequency = 0;
    double txPower = 0.0;

    // Distance from the RSSIList of each given wlan networks
    for (Wlan wlan : detectedWlans) {
      if (wlan == null) {
        continue;
      }

      // Get Transmission power of the wlan network
      txPower = wlan.getTxPower();
      wifiFrequency = wlan.getFrequency();

      // Get RSSIList and convert to corresponding distances
      List<Double> RSSIList = wlan.getRSSIHistory();

      if (RSSIList == null || RSSIList.isEmpty()) {
        continue;
      }

      List<Double> distanceList = new ArrayList<Double>();

      for (double RSSI : RSSIList) {
        if (wlan.getType() == Wlan.WLAN_WIFI) {
          distanceList.add(Converter.dBmToWiFiDistance(RSSI, txPower, wifiFrequency));

        } else if (wlan.getType() == Wlan.WLAN_BLE) {
          distanceList.add(Converter.dBmToBeaconDistance(RSSI, txPower));
        }
      }

      // Get the mean distance
      meanDistance = StatisticsUtils.mean(distanceList);

      // Put the wlan and distance into distances map
      distances.put(wlan.getUniqueID(), meanDistance);
    }

    return distances;
  }

  /**
   * Accumulates the locations of all wlans with a valid location, then scales the sum by how many
   * were used. usedWlans may be null. When given, it receives exactly the wlans that entered the
   * sum.
   */
  public Point2D computeAprioriLocation(Collection<Wlan> detectedWlans, Map<String, Wlan> usedWlans) {
    // Perform centróide wlans detected
    Point2D prioriLocation = Point2D.create(0.0, 0.0);

    // Number of wlans with a valid location
    int usedAccessPoint = 0;

    for (Wlan wlan : detectedWlans) {
      if (wlan == null) {
        continue;
      }

      // Ensure wlan detected has a valid location
      Point2D point = wlan.getLocation();
      // getLocation must not return null here.
      if (!point.isValid()) {
        continue;
      }

      // Compute positioning location
      prioriLocation.setLocation(prioriLocation.moveBy(point));
      usedAccessPoint++;

      // Keep a log of the used wlans
      if (usedWlans != null) {
        usedWlans.put(wlan.getUniqueID(), wlan);
      }
    }

    // Scale the accumulated location by the number of used access points
    prioriLocation.setLocation(prioriLocation.scaleBy(usedAccessPoint));

    return prioriLocation;
  }

  @Override
  public abstract Point2D performPositioning(Collection<Wlan> detectedWlans, Map<String, Wlan> usedWlans);

  /**
   * Calculate the mean of the RSSI history
   * @param wlan wlan object
   * @return RSSI mean value
   */
  @Override
  public double averagedRSSI(Wlan wlan) {

    double RSSI = 0.0;

    if (wlan != null) {

      Point2D location = wlan.getLocation();

      // Returns 0.0 for a null wlan, an invalid location or an empty history. calculateProximity
      // reads 0.0 as unknown.
      if (location.isValid()) {
        int count = 0;
        for (double iterator : wlan.getRSSIHistory()) {
          RSSI += iterator;
          ++count;
        }

        if (count > 0) {
          RSSI /= count;
        }

      }

    }

    return RSSI;
  }

  @Override
  public double averagedDistance(Wlan wlan) {
    double distance = 0.0;

    if (wlan != null) {
      List<Double> distanceHistory = new ArrayList<Double>();
      double txPower = wlan.getTxPower();
      int wifiFrequency = wlan.getFrequency();

      List<Double> RSSIHistory = wlan.getRSSIHistory();

      if (RSSIHistory != null && !RSSIHistory.isEmpty()) {
        for (double level : RSSIHistory) {
          if (wlan.getType() == Wlan.WLAN_WIFI) {
            distanceHistory.add(Converter.dBmToWiFiDistance(level, txPower, wifiFrequency));

          } else if (wlan.getType() == Wlan.WLAN_BLE) {
            distanceHistory.add(Converter.dBmToBeaconDistance(level, txPower));
          }
        }
      }

      distance = StatisticsUtils.mean(distanceHistory);
    }

    return distance;
  }

  @Override
  public int calculateProximity(double rssi, double txPower) {
    double proximity = -1.0; //unknown

    // An RSSI of exactly 0 is treated as no reading.
    if (rssi == 0) {
      proximity = -1.0; // unknown
    } else {
      // Both values are negative dBm, so the ratio is positive. Example: rssi -70 and txPower -59
      // give ratio 1.186 and accuracy about 3.46, which is NEAR. Rssi -50 gives 0.847^10 ≈ 0.19,
      // which is IMMEDIATE.
      double ratio = rssi * 1.0 / txPower;

      if (ratio < 1.0) {
        proximity = Math.pow(ratio, 10);
      } else {
        proximity = (0.89976) * Math.pow(ratio, 7.7095) + 0.111;
      }
    }

    if (proximity < 0.0) {
      return Wlan.PROXIMITY_UNKNOWN;
    } else if (proximity < 0.5) {
      return Wlan.PROXIMITY_IMMEDIATE;
    } else if (proximity <= 4.0) {
      return Wlan.PROXIMITY_NEAR;
    } else {
      return Wlan.PROXIMITY_FAR;
    }
  }

  @Override
  public int calculateAveragedProximity(Wlan wlan) {
    int proximity = Wlan.PROXIMITY_UNKNOWN;

    if (wlan != null) {
      proximity = calculateProximity(averagedRSSI(wlan), wlan.getTxPower());
    }

    return proximity;
  }
}
