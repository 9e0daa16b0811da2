/*
 * Starts a real alarm when a paired Bluetooth shutter connects. onReceive filters ACL-connected
 * broadcasts, then realAlarm plays the default notification sound and broadcasts a last-location
 * request that LocationBroadcastReceiver answers. The sound and the broadcast use the context
 * given to the constructor, not the one passed to onReceive.
 */
package dev.dordetia.salr.receivers;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;

import dev.dordetia.salr.helpers.GlobalVariables;

public class BluetoothBroadcastReceiver extends BroadcastReceiver {

    private Context context;

    /**
     * Any failure getting or playing the ringtone is printed and swallowed, so the location
     * request is still sent.
     */
    private void soundNotificationAlarm(){
        try {
            Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Ringtone r = RingtoneManager.getRingtone(this.context, alarmSound);
            r.play();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void realAlarm(){
        soundNotificationAlarm();

        // Request the last known location
        Intent locationIntent = new Intent();
        locationIntent.setAction(GlobalVariables.getLastLocationIntent);
        locationIntent.setPackage(context.getPackageName());
        locationIntent.putExtra("ALARM_TYPE", 1);
        context.sendBroadcast(locationIntent);
    }

    public BluetoothBroadcastReceiver(Context context) {
        this.context = context;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

        if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) {
            // Matches any bonded device whose name contains "shutter" in any case, such as "BT
            // Shutter"; a null device or name skips the alarm.
            if ( device != null && device.getName() != null && device.getName().toLowerCase().contains("shutter") && device.getBondState() == BluetoothDevice.BOND_BONDED ) {
                realAlarm();
            }
        }
    }
}
