/*
 * Tracks the GPS provider as a bindable Android service: the constructor creates a listener,
 * onCreate registers it for GPS updates with no minimum time or distance, and onDestroy removes
 * it. Each fix with an accuracy of 100 m or better becomes the last location and may update speed
 * and bearing. A poorer fix, a provider being disabled or enabled, and an unavailable status clear
 * the location and set the speed to zero. A speed above 3 km/h arms a 1000 ms TimeoutHandler whose
 * onTimeout drops the speed back to zero when no newer fast fix arrives; bound clients read all of
 * this through the getters.
 */
package com.tordevo.cobepa.client.location;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import com.tordevo.cobepa.client.gen.TimeoutCallback;
import com.tordevo.cobepa.client.gen.TimeoutHandler;

/**
 * Acts as its own TimeoutCallback so the velocity timer can reset the speed.
 */
public class LocationProviderServiceImpl extends Service implements LocationProviderService, TimeoutCallback
{
    public static final String LOGGINGPROVIDERNAME = "LocationProvider";

    /* constants */
    private final String TAG = LocationProviderServiceImpl.class.getSimpleName();

    /* internal objects */
    private LocationManager mLocationManager = null;
    /**
     * Created in the constructor and registered in onCreate; getLastKnownLocation returns null
     * while it is null.
     */
    private LocationListener mLocationListener = null;
    private Location mLastLocation = null;
    /**
     * Holds -1 until the first invalidate or fast fix; after that, 0 means no recent movement
     * above the threshold.
     */
    private double mCurrentVelocity = -1;
    /**
     * Changed only by AVAILABLE status reports; invalidate leaves it as it is.
     */
    private int mNumStallites = 0;
    private float mAccuracy = 0;
    private float mCurrentBearing = 0;

    // This is the object that receives interactions from clients.
    private final IBinder mBinder = new LocationProviderServiceBinder();
    /**
     * Re-armed by every positive speed, so it fires 1000 ms after the last one.
     */
    private TimeoutHandler mVelocityTimeout = new TimeoutHandler();
    private boolean mRunning = false;

    public class LocationProviderServiceBinder extends Binder
    {
        public LocationProviderServiceImpl getService()
        {
            return LocationProviderServiceImpl.this;
        }
    }

    @Override
    public float getAccuracy()
    {
        return mAccuracy;
    }

    synchronized public int getNumStallites()
    {
        return mNumStallites;
    }

    synchronized private void setNumStallites(int numSt)
    {
        mNumStallites = numSt;
    }

    /**
     * this will replace former values in lastLocation and currentVelocity with default values (null in lastLocation and zero in velocity
     */
    private void invalidate()
    {
        // Bearing, accuracy and satellite count keep their values, and the zero speed does not arm
        // the velocity timer.
        setLastLocation(null);
        setCurrentVelocity(0);
    }

    private void setLastLocation(Location newLocation)
    {
        mLastLocation = newLocation;
    }

    @Override
    public float getCurrentBearing()
    {
        return mCurrentBearing;
    }

    private void setCurrentBearing(float bearing)
    {
        mCurrentBearing = bearing;
    }

    synchronized private void setCurrentVelocity(double newVelocity)
    {
        mCurrentVelocity = newVelocity;
        // Only positive speeds arm the timer, so the zero set by onTimeout or invalidate schedules
        // no further timeout. Example: fixes at 5 m/s at t=0 and t=0.5 s keep the speed at 5 until
        // t=1.5 s, when onTimeout sets it to 0.
        if (newVelocity > 0)
        {
            mVelocityTimeout.start(this, 1000);
        }
    }

    synchronized public double getCurrentVelocity()
    {
        return mCurrentVelocity;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        Log.v(TAG, "onCreated called in thread " + Thread.currentThread().getName());
        mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Only the enabled branch resets location and speed right away; when GPS is off, the speed
        // keeps its initial -1 until a provider callback clears it, and a toast asks the user to
        // enable GPS.
        if (mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
        {
            mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, mLocationListener);
            invalidate();
        }
        else
        {
            // registered anyway, so locations arrive once the user enables GPS
            mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, mLocationListener);
            Log.v(TAG, "waiting: provider GPS_PROVIDER is disabled");
            Toast.makeText(this, "Please enable the GPS Receiver", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onDestroy()
    {
        Log.d(TAG, "onDestroy received");
        // Removes the listener registered in onCreate and cancels any pending velocity reset.
        mLocationManager.removeUpdates(mLocationListener);
        mVelocityTimeout.stop();
        super.onDestroy();
    }

    @Override
    public void onTimeout()
    {
        Log.v(TAG, "did not receive new Velocity within " + 1000 + "ms => reset");
        setCurrentVelocity(0);
    }

    @Override
    public Location getLastLocation()
    {
        return mLastLocation;
    }

    @Override
    public void start()
    {
    }

    @Override
    public void stop()
    {

    }

    public Location getLastKnownLocation()
    {
        if (mLocationListener != null)
        {
            // This is the manager's cached fix, which may be older or newer than mLastLocation and
            // is not filtered by accuracy.
            return mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        }
        else
        {
            return null;
        }
    }

    private class MyLocationListener implements LocationListener
    {
        @Override
        public void onLocationChanged(Location location)
        {
            if (location != null)
            {
                // Fixes without an accuracy value are ignored entirely, leaving every stored value
                // as it was.
                if (location.hasAccuracy())
                {
                    mAccuracy = location.getAccuracy();
                    // mAccuracy is stored before the check, so it also reflects rejected fixes.
                    // Example: accuracy 50 keeps the fix, 150 clears location and speed. Speeds
                    // are in m/s and 3.0 / 3.6 is about 0.83 m/s, so a 0.5 m/s fix leaves the
                    // previous speed in place until the timer resets it.
                    if (mAccuracy <= 100) // TODO refactore with new precision value
                    {
                        // accuracy of new location is better than 100 m
                        if (location.hasSpeed() && location.getSpeed() > (3.0 / 3.6))
                        {
                            // velocity above 3 km/h is provided
                            setCurrentVelocity(location.getSpeed());
                        }
                        if (location.hasBearing())
                        {
                            // bearing is set
                            setCurrentBearing(location.getBearing());
                        }
                        // Stored for every accepted fix, whether or not it carried speed or
                        // bearing.
                        setLastLocation(location);
                    }
                    else
                    {
                        invalidate();
                    }
                }
            }
            else
                Log.v(TAG, "location is null");
        }

        @Override
        public void onProviderDisabled(String provider)
        {
            // Turning GPS off clears location and speed; getLastKnownLocation still queries the
            // manager.
            invalidate();
        }

        @Override
        public void onProviderEnabled(String provider)
        {
            Log.v(TAG, "provider enabled");
            // Gps is enabled but we don't have valid data yet
            invalidate();
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras)
        {
            // Only the two unavailable statuses and AVAILABLE are acted on; any other status is
            // ignored.
            switch (status)
            {
            case LocationProvider.OUT_OF_SERVICE:
            case LocationProvider.TEMPORARILY_UNAVAILABLE:
                Log.v(TAG, provider + " status: not available");
                // if status is not available -> invalidate all stored values
                invalidate();
                break;
            // Bundle.getInt returns 0 when the satellites key is absent, which getNumStallites
            // reports as no satellite information.
            case LocationProvider.AVAILABLE:
                // provider available -> store the number of satellites
                setNumStallites(extras.getInt("satellites"));
                break;
            default:
                break;
            }
        }

    }

    /**
     * Binding returns the binder whose getService hands out this instance.
     */
    public IBinder onBind(Intent intent)
    {
        return mBinder;
    }

    /**
     * The system calls this no-argument constructor before onCreate, so the listener already
     * exists when onCreate registers it.
     */
    public LocationProviderServiceImpl()
    {
        mLocationManager = null;
        mLocationListener = new MyLocationListener();
    }
}
