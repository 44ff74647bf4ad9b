/*
 * Callers fill this through setters, and Gson serializes it inside WlanMeasurmentInfo. The field
 * names, as spelled, become the JSON keys the server receives, so they must stay unchanged.
 */
package com.galrodor.lbs.indoorpositioning.api.model;

/**
 * One reading of a beacon, with the position calculated when it was taken.
 */
public class MeasurmentInfo {
    /**
     * The coordinates are stored as floats, so a double position loses precision when set here.
     */
    private float calcuatedX;
    private float calcuatedY;
    private int frequency;
    private long measuredAt;
    private int signalStrength;
    private int txPower;

    public void setCalcuatedX(float calcuatedX) {
        this.calcuatedX = calcuatedX;
    }

    public void setCalcuatedY(float calcuatedY) {
        this.calcuatedY = calcuatedY;
    }

    public void setFrequency(int frequency) {
        this.frequency = frequency;
    }

    public void setMeasuredAt(long measuredAt) {
        this.measuredAt = measuredAt;
    }

    public void setSignalStrength(int signalStrength) {
        this.signalStrength = signalStrength;
    }

    public void setTxPower(int txPower) {
        this.txPower = txPower;
    }
}
