/*
 * Runs as a sticky background service that registers three broadcast receivers (location, alert
 * requests, Bluetooth), reads the device's last known location once at creation, and checks the
 * local database every 30 seconds for a pending alert to resend. onCreate registers the receivers
 * and starts a shared static Timer. onDestroy unregisters the same three receivers and cancels the
 * timer. Each timer tick hops to the main thread, opens a DBManager, and, if an alert is pending,
 * broadcasts a send request within the app's own package. The request receiver registered here
 * listens for that action.
 */
package dev.dordetia.salr.services;

import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import dev.dordetia.salr.database.Alert;
import dev.dordetia.salr.database.DBManager;
import dev.dordetia.salr.helpers.GlobalVariables;
import dev.dordetia.salr.receivers.BluetoothBroadcastReceiver;
import dev.dordetia.salr.receivers.LocationBroadcastReceiver;
import dev.dordetia.salr.receivers.RequestBroadcastReceiver;

import java.util.Timer;
import java.util.TimerTask;

public class AlarmService extends Service {

    private final String TAG = "SALRLOG";
    private final String CHANNEL_ID = "AUDIOCHANNEL";

    /**
     * Static, so it is shared by every instance of the service; the null check in onCreate keeps a
     * re-created service from starting a second timer while one is still running.
     */
    private static Timer pendingAlertsTimer;
    public RequestBroadcastReceiver requestBroadcastReceiver;
    public LocationBroadcastReceiver locationBroadcastReceiver;
    public BluetoothBroadcastReceiver bluetoothBroadcastReceiver;

    private static final String WAKE_LOCK_TAG = "LocationManagerService";

    /**
     * Both stay 0.0 until the last-location request returns a non-null fix; a null location leaves
     * them unchanged.
     */
    private double gpsLatitude = 0.0;
    private double gpsLongitude = 0.0;

    public AlarmService() { }

    @Override
    public void onCreate() {
        super.onCreate();

        // check for pending alerts to send
        if(pendingAlertsTimer == null) {
            pendingAlertsTimer = new Timer();
            // The first check runs 5000 ms after creation, then every 30000 ms, so ticks fall at
            // roughly 5 s, 35 s, 65 s and so on.
            pendingAlertsTimer.scheduleAtFixedRate(new pendingAlertsTask(),5000, 30000);
        }

        requestBroadcastReceiver = new RequestBroadcastReceiver();
        locationBroadcastReceiver = new LocationBroadcastReceiver();
        bluetoothBroadcastReceiver = new BluetoothBroadcastReceiver(getApplicationContext());

        // Location Intent Filter
        IntentFilter locationFilter = new IntentFilter();
        locationFilter.addAction(GlobalVariables.getLastLocationIntent);
        locationFilter.addAction(GlobalVariables.getCurrentLocationIntent);
        // The location and request actions are app-internal, so they go through
        // registerAppReceiver; the Bluetooth actions below are system broadcasts and use plain
        // registerReceiver.
        registerAppReceiver(locationBroadcastReceiver, locationFilter);

        // Alerts Intent Filter
        IntentFilter requestFilter = new IntentFilter();
        requestFilter.addAction(GlobalVariables.sendAlertIntent);
        requestFilter.addAction(GlobalVariables.updateAlertIntent);
        registerAppReceiver(requestBroadcastReceiver, requestFilter);

        // Bluetooth Intent Filter
        IntentFilter bluetoothFilter = new IntentFilter();
        bluetoothFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        bluetoothFilter.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);
        bluetoothFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED);
        bluetoothFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        bluetoothFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        bluetoothFilter.addAction(BluetoothDevice.ACTION_CLASS_CHANGED);
        bluetoothFilter.addAction(BluetoothDevice.ACTION_FOUND);
        bluetoothFilter.addAction(BluetoothDevice.ACTION_NAME_CHANGED);
        bluetoothFilter.addAction(BluetoothDevice.ACTION_UUID);
        registerReceiver(bluetoothBroadcastReceiver, bluetoothFilter);

        // initialise location client
        FusedLocationProviderClient gpsFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        // Failures from this request are ignored, so the coordinates keep whatever values they
        // already hold.
        gpsFusedLocationClient.getLastLocation().addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {

            }
        });

        // get last known location from device
        gpsFusedLocationClient.getLastLocation().addOnSuccessListener(new OnSuccessListener<Location>() {
            @Override
            public void onSuccess(Location location) {
                if (location != null) {

                    gpsLatitude = location.getLatitude();
                    gpsLongitude = location.getLongitude();

                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Must unregister exactly the three receivers registered in onCreate, since unregistering
        // a receiver that is not registered throws IllegalArgumentException.
        unregisterReceiver(requestBroadcastReceiver);
        unregisterReceiver(locationBroadcastReceiver);
        unregisterReceiver(bluetoothBroadcastReceiver);

        if(pendingAlertsTimer != null){
            pendingAlertsTimer.cancel();
            // A cancelled Timer cannot schedule again, so clearing the static reference lets the
            // next onCreate build a fresh one.
            pendingAlertsTimer = null;
        }

    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients can only start this service, not bind to it.
        return null;
    }

    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        // From Android 13 (API 33) a receiver registered at runtime must declare whether other
        // apps may reach it; RECEIVER_NOT_EXPORTED limits it to this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // START_STICKY asks the system to recreate the service after it is killed, in which case
        // the intent may be null; the intent is not read here.
        return START_STICKY;
    }

    private class pendingAlertsTask extends TimerTask {

        @Override
        public void run() {

            // TimerTask.run executes on the Timer's own thread; posting with zero delay to the
            // main looper moves the database check onto the main thread, alongside the receivers'
            // callbacks.
            Handler pendingAlertsHandler = new Handler(Looper.getMainLooper());
            pendingAlertsHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // check for pending alerts to send
                    DBManager pendingAlertsDB = new DBManager(getApplicationContext());
                    pendingAlertsDB.open();
                    // At most one alert is broadcast per tick, so several pending alerts are
                    // handled over successive 30-second ticks.
                    if(pendingAlertsDB.pendingAlerts()){

                        // get the first pending alert
                        Alert pendingAlert = pendingAlertsDB.getPendingAlert();

                        // broadcast a send request for the pending alert
                        Intent pendingIntent = new Intent();
                        pendingIntent.setAction(GlobalVariables.sendAlertIntent);
                        // Setting the package limits delivery to this app, which the not-exported
                        // request receiver requires.
                        pendingIntent.setPackage(getApplicationContext().getPackageName());
                        pendingIntent.putExtra("ALARM_ID", pendingAlert.getAlertId());
                        pendingIntent.putExtra("ALARM_TYPE", 1);
                        pendingIntent.putExtra("LATITUDE", pendingAlert.getLatitude());
                        pendingIntent.putExtra("LONGITUDE", pendingAlert.getLongitude());
                        pendingIntent.putExtra("ACCURACY", pendingAlert.getAccuracy());
                        getApplicationContext().sendBroadcast(pendingIntent);

                    }
                    // The database is closed on every tick, whether or not an alert was pending.
                    pendingAlertsDB.close();
                }
            }, 0);
        }
    }


}
