/*
 * Static helpers that turn a received signal strength in dBm into other scales: a 0 to 100
 * quality, weighting coefficients, power in dB or watts, and estimated distances from several
 * empirical curves. Nothing is kept between calls; each method maps its arguments straight to a
 * result. Most distance methods return -1.0 as a marker when the reading is not negative, one only
 * when it is exactly zero.
 */
package com.galrodor.lbs.indoorpositioning.algorithm.signal;

public class Converter {
	
	/**
	 * Linear map of -100..-50 dBm onto 0..100, clamped at both ends; -75 dBm gives 2 * 25 = 50.
	 */
	public static double dBmToQuality(double powerdBm) {
		if (powerdBm <= -100) {
			return 0;
		} else if (powerdBm >= -50) {
			return 100;
		} else {
			return 2 * (powerdBm + 100);
		}
	}
	
	/**
	 * Linear from -75 dBm (0) to -20 dBm (1), so -47.5 gives 27.5/55 = 0.5; at or below -75 a tiny
	 * positive constant is returned, keeping the weight above zero.
	 */
	public static double dBm2WeightCoefficient(double powerdBm) {
		if (powerdBm >= -20) {
			return 1d;
		} else if (powerdBm <= -75) {
			return 0.00000000001;
		}
		else {
			return (75 + powerdBm) / 55;
		}
	}
	
	/**
	 * Same shape over the wider -100..-20 dBm span; -60 gives 40/80 = 0.5.
	 */
	public static double dBm2WeightCoefficientBeacon(double powerdBm) {
		if (powerdBm >= -20) {
			return 1d;
		} else if (powerdBm <= -100) {
			return 0.00000000001;
		}
		else {
			return (100 + powerdBm) / 80;
		}
	}
	
	/**
	 * dBm is referenced to one milliwatt and dB here to one watt, and one watt is 30 dBm, hence
	 * the fixed offset.
	 */
	public static double dBmTodB(double dBm) {
		return dBm - 30;
	}
	
	public static double dBTodBm(double dB) {
		return dB + 30;
	}
	
	public static double dBToWatt(double dB) {
		return Math.pow(10d, dB / 10);
	}
	
	public static double wattTodB(double value) {
		return 10d * Math.log10(value);
	}
	
	public static double wattTodBm(double value) {
		return 10d * Math.log10(value) + 30;		
	}
	
	/**
	 * 20 dBm becomes -10 dB, and 10^(-1) gives 0.1 W.
	 */
	public static double dBmToWatt(double dBm) {
		return Math.pow(10d, dBmTodB(dBm) / 10);				
	}
	
	public static double dBmToFriisDistance(double dBm, int freqInMHz) {
		double distance = 0;
		// Readings of -32 dBm or stronger map to fixed step distances; where bounds meet, as at
		// -18, the earlier branch wins and gives 0.1.
		if (dBm >= -15) {
			distance = .01;
		} else if (dBm <= -15 && dBm >= -18) {
			distance = .1;
		} else if (dBm <= -18 && dBm >= -27) {
			distance = .5;
		} else if (dBm <= -27 && dBm >= -32) {
			distance = 1;
		} else {
			// At 2400 MHz, 20*log10(2400) is about 67.60, so -60 dBm gives 10^((27.55 - 67.60 +
			// 60)/20), about 9.94.
			distance = Math.pow(10d, ((27.55 - (20 * Math.log10(freqInMHz)) - dBm)) / 20);
		}

		return distance;
	}
	
	public static double dBToFriisDistance(double dB, int freqInMHz) {
		// Same curve as the formula branch of dBmToFriisDistance with dB = dBm - 30, since 27.55 -
		// 30 = -2.45, but without the fixed steps for strong readings.
		return Math.pow(10d, -(2.45 + (20 * Math.log10(freqInMHz)) + dB) / 20);				
	}
	
	public static double wattToFriisDistance(double value, int freqInMHz) {
		return dBToFriisDistance(wattTodB(value), freqInMHz);
	}
	
	public static double dBmToRadiusNetworkBeaconDistance(double dBm, int frequency, double txPower) {
		if (dBm == 0) {
            return -1.0; 
        }

        // Readings and txPower are both negative in normal use, so a ratio below 1 means the
        // reading is stronger than txPower.
        double ratio = dBm*1.0/txPower;
        if (ratio < 1.0) {
            return Math.pow(ratio,10);
        }
        else {
            return (0.89976)*Math.pow(ratio,7.7095) + 0.111;
        }
	}
	
	public static double dBmToEstimoteBeaconDistance(double dBm, double txPower) {
		if (dBm >= 0) {
            return -1.0;
        }

        double ratio = dBm /txPower; 
        // The remainder of |dBm|^3 modulo 10 lies in [0, 10), so the factor stays between 0.96 and
        // about 1.027; -70 gives 343000 % 10 = 0, hence 0.96.
        double accuracyFactor = 0.96 + Math.pow(Math.abs(dBm), 3) % 10 / 150;

        if (ratio <= 1) {
            return Math.pow(ratio, 9.98) * accuracyFactor;
        } else {
            return (0.103 + 0.89978 * Math.pow(ratio, 7.71)) * accuracyFactor;
        }
	}
	
	public static double dBmToWiFiDistance(double dBm, double txPower, double freqInMHz) {
		double a = 0.00009263;
        double b = 2.637;
        double c = 0.003501;
        double d = 0.8635;

        // A power term in the reading's magnitude plus an exponential term that shrinks as the
        // reading gets weaker; non-negative readings return -1.0.
        return dBm < 0 ? a * Math.pow(-dBm, b) + c * Math.exp(d * dBm) : -1.0;
	}
	
	public static double dBmToBeaconDistance(double dBm, double txPower) {
		return dBm < 0 ? 0.00000000009676 * Math.pow(Math.abs(dBm), 5.679) : -1.0;
	}
	
	public static double dBmToWekaBeaconDistance(double rssi) {
		double distance = 0;
		// Conditions are tried top to bottom and the first match picks a linear formula; -50 fails
		// this test and passes the next (-50 > -54.5), giving -0.0012 * -50 + 0.0665 = 0.1265.
		if (rssi <= -70.5 && rssi <= -80.5 && rssi > -86.5 && rssi <= -82.5) {
			distance = (-0.0019 * rssi) + 8.8793;
		} else if (rssi > -70.5 && rssi > -64.5 && rssi > -54.5) {
			distance = (-0.0012 * rssi) + 0.0665;
		} else if (rssi <= -70.5 && rssi <= -80.5 && rssi <= -84.5) {
			distance = (-0.0029 * rssi) + 9.2758;
		} else if (rssi <= -70.5 && rssi > -79.5 && rssi <= -73.5) {
			distance = (-0.2451 * rssi) - 13.4438;
		} else if (rssi <= -70.5 && rssi <= -76.5) {
			distance = (-0.9907 * rssi) - 72.3452;
		} else if (rssi > -64.5 && rssi <= -57.5 && rssi > -61.5 && rssi > -59.5) {
			distance = (-0.0012 * rssi) + 0.8191;
		} else if (rssi <= -64.5 && rssi > -70.5 && rssi <= -66.5 && rssi > -68.5) {
			distance = (-0.0027 * rssi) + 2.2086;
		} else if (rssi <= -64.5 && rssi > -70.5 && rssi <= -65.5 && rssi > -69.5) {
			distance = (-0.0048 * rssi) + 1.8866;
		} else if (rssi <= -64.5 && rssi <= -70.5) {
			distance = (-0.1068 * rssi) - 3.9174;
		} else if (rssi > -63.5 && rssi <= -56.5 && rssi <= -58.5) {
			distance = (+0.0374 * rssi) + 3.1981;
		} else if (rssi <= -60.5 && rssi <= -64.5) {
			distance = (-0.1386 * rssi) - 7.2299;
		} else if (rssi <= -56.5) {
			distance = (-0.039 * rssi) - 1.4622;
		} else {
			distance = (-0.028 * rssi) - 1.0543;
		}
		return distance;
	}
	
}
