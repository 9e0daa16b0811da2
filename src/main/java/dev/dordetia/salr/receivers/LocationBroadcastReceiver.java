/*
 * Turns location requests into alert broadcasts using the fused location provider. A
 * GET_LAST_LOCATION action sends the cached location, or the first fresh fix when none is cached,
 * as a SEND_ALERT broadcast. A GET_CURRENT_LOCATION action waits for a fix that meets a loosening
 * accuracy limit and sends it as an UPDATE_ALERT with the alarm id. Fields hold the active client
 * and callback between onReceive and the asynchronous callbacks, and
 * GlobalVariables.findingLocation is true while updates run.
 */
package dev.dordetia.salr.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import dev.dordetia.salr.helpers.GlobalVariables;

import java.util.List;
import java.util.Objects;

public class LocationBroadcastReceiver extends BroadcastReceiver {

    /**
     * Replaced on each onReceive; the callbacks build their intents with the latest one.
     */
    private Context context;
    /**
     * Non-null only while updates are active; the callbacks set it to null to mark the request as
     * finished.
     */
    private FusedLocationProviderClient client;
    private LocationCallback locationCallback;
    private int alarmId = 0;
    private int alarmType = 0;
    /**
     * Counts fixes seen since the last loosening of locationAccuracy, the threshold in metres that
     * a fix must beat in getCurrentLocation.
     */
    private int locationUpdatesCount = 0;
    private int locationAccuracy = 10;

    /**
     * Sends an alert with the given location.
     */
    private void onLastLocationChanged(Location location) {
        // Send the alert with this location
        Intent sendAlertIntent = new Intent();
        sendAlertIntent.setAction(GlobalVariables.sendAlertIntent);
        sendAlertIntent.setPackage(context.getPackageName());
        // The intent carries no ALARM_ID, so RequestBroadcastReceiver reads the id as 0.
        sendAlertIntent.putExtra("ALARM_TYPE", alarmType);
        sendAlertIntent.putExtra("LATITUDE", location.getLatitude());
        sendAlertIntent.putExtra("LONGITUDE", location.getLongitude());
        sendAlertIntent.putExtra("ACCURACY", location.getAccuracy());
        context.sendBroadcast(sendAlertIntent);
    }

    /**
     * Stops location updates and sends an alert update with the given location.
     */
    public void onLocationChanged(Location location) {
        // The null check makes repeated fixes stop updates only once.
        if (client != null) {
            client.removeLocationUpdates(locationCallback);
            client = null;
            GlobalVariables.findingLocation = false;
        }

        Intent updateAlertIntent = new Intent();
        updateAlertIntent.setAction(GlobalVariables.updateAlertIntent);
        updateAlertIntent.setPackage(context.getPackageName());
        updateAlertIntent.putExtra("ALARM_ID", this.alarmId);
        updateAlertIntent.putExtra("LATITUDE", location.getLatitude());
        updateAlertIntent.putExtra("LONGITUDE", location.getLongitude());
        updateAlertIntent.putExtra("ACCURACY", location.getAccuracy());
        context.sendBroadcast(updateAlertIntent);
    }

    /**
     * Runs when no cached location is available. It starts one-second high-accuracy updates and
     * sends only the first non-null fix, because the callback clears client before sending and
     * later fixes in the same batch fail the client check.
     */
    private void getLocationForFirstTime() {
        GlobalVariables.findingLocation = true;
        client = LocationServices.getFusedLocationProviderClient(context);

        LocationRequest locationRequest = LocationRequest.create();
        // Set the priority of the request
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        // Set the interval for active location updates, in milliseconds.
        locationRequest.setInterval(1000);

        this.locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                if (locationResult == null) return;
                List<Location> locationList = locationResult.getLocations();
                for (Location location : locationList) {
                    if (location != null && client != null) {
                        client.removeLocationUpdates(locationCallback);
                        client = null;
                        GlobalVariables.findingLocation = false;
                        onLastLocationChanged(location);
                    }
                }
            }
        };

        client.requestLocationUpdates(locationRequest, locationCallback, null);

        // This getLastLocation task only gets a failure listener that does nothing, so its result
        // is not read.
        client.getLastLocation()
            .addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    return;
                }
            });

    }

    /**
     * Resets the counter and sets a 10-metre threshold, then takes one-second high-accuracy
     * updates until a fix's accuracy is below the threshold.
     */
    private void getCurrentLocation() {

        GlobalVariables.findingLocation = true;
        locationUpdatesCount = 0;
        locationAccuracy = 10;
        client = LocationServices.getFusedLocationProviderClient(context);

        LocationRequest locationRequest = LocationRequest.create();
        // Set the priority of the request
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        // Set the interval for active location updates, in milliseconds.
        locationRequest.setInterval(1000);

        this.locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                if (locationResult == null) return;
                List<Location> locationList = locationResult.getLocations();
                for (Location location : locationList) {
                    if (location != null) {
                        // Each time the counter passes 10, the threshold grows by 20 metres. Fixes
                        // 1 to 11 must beat 10, fix 12 raises it to 30 and fix 23 raises it to 50,
                        // so a weak signal still yields a fix.
                        if( locationUpdatesCount > 10 ) {
                            locationAccuracy = locationAccuracy + 20;
                            locationUpdatesCount = 0;
                        }
                        // Accuracy is the fix's estimated radius in metres, and the strict
                        // comparison means a fix of exactly 10 fails the first threshold.
                        // onLocationChanged then clears client, so later fixes in the batch are
                        // ignored.
                        if ( client != null && location.getAccuracy() < locationAccuracy ) {
                            client.removeLocationUpdates(locationCallback);
                            onLocationChanged(location);
                        }
                        locationUpdatesCount++;
                    }
                }
            }
        };

        client.requestLocationUpdates(locationRequest, locationCallback, null);

        client.getLastLocation()
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        return;
                    }
                });

    }

    /**
     * Asks for the cached location twice. A failure or a null result falls back to
     * getLocationForFirstTime, and a non-null result is sent at once.
     */
    private void getLastLocation() {
        client = LocationServices.getFusedLocationProviderClient(context);

        client.getLastLocation()
            .addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    getLocationForFirstTime();
                }
            });

        client.getLastLocation().addOnSuccessListener(new OnSuccessListener<Location>() {
            @Override
            public void onSuccess(Location location) {
                if (location != null) {
                    onLastLocationChanged(location);
                } else {
                    getLocationForFirstTime();
                }
            }
        });
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Stored so the asynchronous callbacks started below can build and send their intents.
        this.context = context;
        // Read the action
        String action = intent.getAction();

        // Is get_last_location
        if(Objects.equals(action, GlobalVariables.getLastLocationIntent)){
            // Missing ALARM_TYPE and ALARM_ID extras both default to 1.
            this.alarmType = intent.getIntExtra("ALARM_TYPE", 1);
            getLastLocation();
        }

        // Is get_current_location
        if(Objects.equals(action, GlobalVariables.getCurrentLocationIntent)){
            this.alarmType = intent.getIntExtra("ALARM_TYPE", 1);
            this.alarmId = intent.getIntExtra("ALARM_ID", 1);
            getCurrentLocation();
        }
    }
}
