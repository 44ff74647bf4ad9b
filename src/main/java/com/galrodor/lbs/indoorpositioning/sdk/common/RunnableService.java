/*
 * Start, stop and running-state contract that the positioning service implements.
 */
package com.galrodor.lbs.indoorpositioning.sdk.common;

public interface RunnableService {
    public void start();
    public void stop();
    public boolean isRunning();
}
