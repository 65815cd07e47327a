/*
 * Keeps the device's latitude and longitude as a LocationListener. The constructor picks the
 * network provider when it is enabled, otherwise GPS, and seeds the coordinates from that
 * provider's last known fix. onResume and onPause start and stop updates every 10 s or 10 m and
 * should follow the host's lifecycle. getLocationServicesEnabled also registers for updates,
 * refreshes from the last fix and reports whether the chosen provider is on. Until any fix
 * arrives, both coordinates read 0.0.
 */
package com.zentefen.ToolBox;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import java.util.List;
import java.util.Locale;

public class SylelorLBS implements LocationListener 
{
	private LocationManager locationManager = null;
    /**
     * Stays NETWORK_PROVIDER when neither provider is enabled, so later update requests still
     * target it.
     */
    private String provider = LocationManager.NETWORK_PROVIDER;
    private double latitude  = 0.0;
    private double longitude = 0.0;
    private Geocoder gcd;
    
    public SylelorLBS(final Context context)
    {
        gcd = new Geocoder(context, Locale.getDefault());
        
	    locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        if (locationManager != null)
        {
		    boolean gpsEnabled = false;
            // An exception from isProviderEnabled is treated as the provider being disabled.
            try
            {
                gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            } catch (Exception ex) {}

            boolean networkEnabled = false;
            try
            {
                networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            } catch (Exception ex) {}

            if (!gpsEnabled && !networkEnabled)
        	{
                // Nothing to do
        	}
        	else
        	{
        		if (networkEnabled)
        		{
        			provider = LocationManager.NETWORK_PROVIDER;
        		}
        		else
        		{
    		        provider = LocationManager.GPS_PROVIDER;
        		}
        		
        		Location location = locationManager.getLastKnownLocation(provider);

        		if (location != null)
        		{
        			onLocationChanged(location);
        		}
        	}
        }
	}
	
    public void onResume()
    {
    	if (locationManager != null)
        {
            locationManager.requestLocationUpdates(provider, 10000L, 10.0f, this);
        }
    }
    
    public void onPause()
    {
    	if (locationManager != null)
        {
            locationManager.removeUpdates(this);
        }
    }
	
	/**
	 * Registering this same listener again replaces its earlier request instead of adding a second
	 * one, so repeated calls don't stack updates.
	 */
	public boolean getLocationServicesEnabled()
	{
        if (locationManager != null)
    	{
        	locationManager.requestLocationUpdates(provider, 10000L, 10.0f, this);
        	
            Location location = locationManager.getLastKnownLocation(provider);
        	
        	if (location != null)
	    	{
	    		SylelorLBS.this.onLocationChanged(location);
	    	}
	    	
        	return locationManager.isProviderEnabled(provider);
    	}
    	
    	return false;
	}
    
    public double getLatitude()
    {
        return latitude;
    }
    
    public double getLongitude()
    {
        return longitude;
    }

	/**
	 * Stores the coordinates before the Geocoder lookup, so a geocoding error caught below never
	 * loses them; a null gcd also returns after they are saved.
	 */
	public void onLocationChanged(Location location)
	{
        this.latitude = location.getLatitude();
		this.longitude = location.getLongitude();
		List<Address> addresses = null;
		
		try
		{
            if (gcd == null)
			{
                return;
            }
            
            addresses = gcd.getFromLocation(this.latitude, this.longitude, 1);

            if (addresses.size() > 0)
			{
				Address address = addresses.get(0);
			}
		}
		catch (Exception e)
		{
		}
	}

	public void onProviderDisabled(String provider)
	{
	}

	public void onProviderEnabled(String provider)
	{
	}

	public void onStatusChanged(String provider, int status, Bundle extras)
	{
	}
}
