package com.galrodor.lbs.indoorpositioning.algorithm;

import com.galrodor.lbs.indoorpositioning.Algorithm;
import com.galrodor.lbs.indoorpositioning.Wlan;
import com.galrodor.lbs.indoorpositioning.algorithm.geom.Point2D;
import com.galrodor.lbs.indoorpositioning.algorithm.signal.Converter;
import com.galrodor.lbs.indoorpositioning.algorithm.signal.statistics.StatisticsUtils;

import java.util.Collection;
import java.util.Map;

/**
 *
 * @file "EnergyBasedAlgorithm.java"
 *
 * Energy-based indoor positioning algorithm, searching the location with the minimum
 * weighted error around the a-priori location.
 *
 */
public class EnergyBasedAlgorithm extends AbstractAlgorithm {

  /**
   * The singleton instance for this EnergyBasedAlgorithm class.
   */
  private static EnergyBasedAlgorithm instance = null;

  /**
   * Delta distance of each search steps.
   * The algorithm will search around the apriori location by moving of a delta distance in all
   * direction, using 8 points.
   */
  public static final double ENERGY_BASED_ALGORITHM_SEARCH_DELTA = 0.1;

  /**
   * The search stops when the error difference between two iterations falls below this value.
   */
  public static final double ENERGY_BASED_ALGORITHM_STOP_CERITERIA = 0.01;

  /**
   * Private constructor of the singleton.
   */
  private EnergyBasedAlgorithm() {
  }

  /**
   * Get the singleton instance of this {@link EnergyBasedAlgorithm}.
   *
   * @return The unique instance of EnergyBasedAlgorithm.
   */
  public static synchronized Algorithm getInstance() {
    // Lazily created; synchronized on the class, so only one instance is ever built.
    if (instance == null) {
      instance = new EnergyBasedAlgorithm();
    }

    return instance;
  }

  /**
   * Calculate indoor position using energy based algorithm EnergyBasedAlgorithm
   *
   * @param detectedWlans detected wlan result collection
   * @param usedWlans will be fill with the used WLANs
   * @return indoor position
   */
  @Override
  public Point2D performPositioning(Collection<Wlan> detectedWlans, Map<String, Wlan> usedWlans) {
    boolean isInThread = true;
    // Each iteration moves at most 0.1 per axis, so the result stays within about 1000 units of
    // the centroid.
    int numberOfIterations = 10000;
    // Starting at MAX_VALUE makes the first diff huge, so the first iteration never stops the
    // search.
    double currentError = Double.MAX_VALUE;
    double previousError = currentError;
    double diff = previousError;

    // Grid of 8 search directions around the current location
    Point2D[] validLocations = {
        Point2D.create(ENERGY_BASED_ALGORITHM_SEARCH_DELTA, 0.0),
        Point2D.create(ENERGY_BASED_ALGORITHM_SEARCH_DELTA, ENERGY_BASED_ALGORITHM_SEARCH_DELTA),
        Point2D.create(0.0, ENERGY_BASED_ALGORITHM_SEARCH_DELTA),
        Point2D.create(-ENERGY_BASED_ALGORITHM_SEARCH_DELTA, ENERGY_BASED_ALGORITHM_SEARCH_DELTA),
        Point2D.create(-ENERGY_BASED_ALGORITHM_SEARCH_DELTA, 0.0),
        Point2D.create(-ENERGY_BASED_ALGORITHM_SEARCH_DELTA, -ENERGY_BASED_ALGORITHM_SEARCH_DELTA),
        Point2D.create(0.0, -ENERGY_BASED_ALGORITHM_SEARCH_DELTA),
        Point2D.create(ENERGY_BASED_ALGORITHM_SEARCH_DELTA, -ENERGY_BASED_ALGORITHM_SEARCH_DELTA)};

    // Energy-Based a priori positioning
    Point2D prioriLocation = computeAprioriLocation(detectedWlans, usedWlans);

    if (prioriLocation.isValid()) {

      // Energy-Base Algorithm (minimum global search)
      for (int i = 0; i < numberOfIterations && isInThread; i++) {
        // Initial error for current iteration
        currentError = Double.MAX_VALUE;

        // Candidates are offset from bestLocation, which moves as soon as a neighbour improves.
        // Later directions in the same iteration are therefore taken from the improved point.
        // currentError restarts at MAX_VALUE, so the current point's own error is not compared and
        // the first non-NaN neighbour is always accepted.
        Point2D bestLocation = new Point2D(prioriLocation);

        for (Point2D location : validLocations) {
          // Calculate error for current point
          Point2D tempPriori = bestLocation.moveBy(location);
          double error = weightedError(tempPriori, detectedWlans);

          // NaN errors are skipped. If all eight are NaN, bestLocation stays at prioriLocation and
          // currentError stays MAX_VALUE.
          if (!Double.isNaN(error) && error < currentError) {
            currentError = error;
            bestLocation.setLocation(tempPriori);
          }
        }

        // Compares the best errors of consecutive iterations; a change below 0.01 ends the search.
        diff = Math.abs(previousError - currentError);
        previousError = currentError;

        // Ensures that calculated priori is the minimum error position
        // (it includes all valid positions)
        if (bestLocation.isValid() && !prioriLocation.equals(bestLocation)) {
          prioriLocation.setLocation(bestLocation);
        }

        if (diff < ENERGY_BASED_ALGORITHM_STOP_CERITERIA) {
          break;
        }
      }

      // usedWlans holds only the wlans that computeAprioriLocation accepted, so each has a valid
      // location here.
      for (Wlan wlan : usedWlans.values()) {
        // Distance from the computed location to the access point
        double distance = prioriLocation.distanceTo(wlan.getLocation());

        // Mean of the rssi history
        double rssiMean = StatisticsUtils.mean(wlan.getRSSIHistory());

        // RSSI rssiQuality (higher signal strength->lower quality)
        double rssiQuality = rssiMean >= -45 ? 1e-15 : Math.abs(-45 - rssiMean);
        // Example: mean -65 gives rssiQuality 20 and weight 0.05, so a 3 m distance yields quality
        // 0.15. Any mean of -45 or stronger gives weight 1e15.
        double weight = 1 / rssiQuality;

        // Refresh data
        double quality = (distance * weight);
        int avgProximity = calculateProximity(rssiMean, wlan.getTxPower());
        wlan.setDistance(distance);
        wlan.setQuality(quality);
        wlan.setProximity(avgProximity);
      }
    }

    return prioriLocation;
  }

  /**
   * The weighted quadratic error between the wlans distances estimates from the signal strength and
   * the distances between the access point locations and the apriori location.
   *
   * @param apriori The apriori location
   * @param detectedWlans detected wlans collection
   * @return The weighted error
   */
  private static double weightedError(Point2D apriori, Collection<Wlan> detectedWlans) {
    // Weighted mean of squared residuals over every RSSI sample, not per access point. Longer
    // histories therefore count more. Returns 0.0 when no sample contributes.
    double weightedError = 0.0;
    double n = 0.0;

    for (Wlan wlan : detectedWlans) {
      if (wlan == null) {
        continue;
      }

      Point2D location = wlan.getLocation();

      if (!location.isValid()) {
        continue;
      }

      // Distance from Apriori location to Access Point
      double distance = location.distanceTo(apriori);
      double txPower = wlan.getTxPower();
      int wifiFrequency = wlan.getFrequency();

      // Calculate total error

      for (double RSSI : wlan.getRSSIHistory()) {
        // Weight the error by the rssi of the access point
        double weightFactor = RSSI >= -45 ? 1e-15 : Math.abs(-45 - RSSI);
        double weight = 1 / weightFactor;

        // Calculate predicted distance with signal strength
        double estimatedDistance = Double.NaN;

        if (wlan.getType() == Wlan.WLAN_BLE) {
          estimatedDistance = Converter.dBmToBeaconDistance(RSSI, txPower);
        } else if (wlan.getType() == Wlan.WLAN_WIFI) {
          estimatedDistance = Converter.dBmToWiFiDistance(RSSI, txPower, wifiFrequency);
        } else {
          // Types other than BLE and WiFi fall back to a distance from signal level and frequency
          // alone.
          estimatedDistance = Converter.dBmToFriisDistance(RSSI, wifiFrequency);
        }

        weightedError += Math.pow((distance - estimatedDistance), 2) * weight;
        n += weight;
      }
    }

    // Normalize weighted error
    return (n != 0) ? (weightedError / n) : 0.0;
  }
}
