package com.tordevo.cobepa.client.location;

import android.location.Location;

/**
 * Interface of the GPS LocationProviderService
 */
public interface LocationProviderService
{
    /**
     * Accuracy of the current position (unit [m])
     */
    float getAccuracy();

    /**
     * @return int 0 if no information about satellites is available, other value otherwise
     */
    int getNumStallites();

    /**
     *
     * @return current bearing information (0 if no information is available)
     */
    float getCurrentBearing();

    /**
     * @return current velocity
     */
    double getCurrentVelocity();

    /**
     *
     * @return last known location from GPS provider (can be out of date)
     */
    Location getLastKnownLocation();

    /**
     *
     * @return last location received from GPS provider (can be NULL)
     */
    Location getLastLocation();

    /**
     * Start location processor
     */
    public void start();

    /**
     * Stop location processor
     */
    public void stop();

}
