/*
 * Sends alerts to the server through the Retrofit API when location broadcasts arrive. A
 * SEND_ALERT intent is normalised, saved locally when it is a new real alert, shown as a large
 * toast and posted with setAlert. An UPDATE_ALERT intent posts the new coordinates for an existing
 * alert with updateAlert. Both calls run asynchronously and are handled by the callback classes.
 */
package dev.dordetia.salr.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import dev.dordetia.salr.api.AlertResponse;
import dev.dordetia.salr.api.IDordetiaAPI;
import dev.dordetia.salr.api.NetworkClient;
import dev.dordetia.salr.api.SetAlertCallBack;
import dev.dordetia.salr.api.UpdateAlertCallBack;
import dev.dordetia.salr.database.DBManager;
import dev.dordetia.salr.helpers.GlobalVariables;

import java.util.Objects;

import retrofit2.Call;

public class RequestBroadcastReceiver extends BroadcastReceiver {

    private final String TAG = "SALRLOG";
    /**
     * These fields hold the values of the last intent handled; each branch overwrites them before
     * building its call.
     */
    Context context;
    int alarmType = 0;
    int eventoId = 0;
    long internalId = 0;
    double latitude = 0;
    double longitude = 0;
    float accuracy = 0;
    boolean oldOrder = true;

    private void soundNotificationAlarm(){
        try {
            Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Ringtone r = RingtoneManager.getRingtone(this.context, alarmSound);
            r.play();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        if(Objects.equals(intent.getAction(), GlobalVariables.sendAlertIntent)){
            // The send-alert intent from LocationBroadcastReceiver carries no ALARM_ID, so
            // internalId is 0 for those alerts; missing coordinates or accuracy read as 1.
            this.internalId = intent.getLongExtra("ALARM_ID", 0);
            this.alarmType = intent.getIntExtra("ALARM_TYPE", 1);
            this.latitude = intent.getDoubleExtra("LATITUDE", 1);
            this.longitude = intent.getDoubleExtra("LONGITUDE", 1);
            this.accuracy = intent.getFloatExtra("ACCURACY", 1);

            // If the accuracy is above 999, replace it with 100
            if(this.accuracy > 999) {
                this.accuracy = 100;
            }

            // Verify the type of alert, if it is necessary to save on database
            if(this.alarmType == 1 && this.internalId == 0){
                //Save alert to database
                DBManager dbManager = new DBManager(this.context);
                dbManager.open();
                this.internalId = dbManager.insertAlert(this.latitude, this.longitude, this.accuracy);
                dbManager.close();

                // Change the oldOrder to false
                this.oldOrder = false;
            } else {
                this.oldOrder = true;
            }

            IDordetiaAPI dordetiaAPI = NetworkClient.getRetrofitClient().create(IDordetiaAPI.class);
            // The payload is one semicolon-separated string of phone number, latitude, longitude,
            // alarm type and accuracy, such as a number followed by ";-12.05;-77.04;1;15.0".
            Call<AlertResponse> call = dordetiaAPI.setAlert(GlobalVariables.phoneNumber + ";" + this.latitude + ";" + this.longitude + ";" + this.alarmType + ";" + this.accuracy);

            // Both toasts use 30sp white centred text and differ only in the message: a real alert
            // for type 1, a test alert for any other type.
            if(alarmType == 1){
                Toast toast = Toast.makeText(this.context, "ENVIANDO ALERTA REAL!", Toast.LENGTH_SHORT);
                LinearLayout toastLayout = (LinearLayout) toast.getView();
                TextView toastTV = (TextView) toastLayout.getChildAt(0);
                toastTV.setTextSize(30);
                toastTV.setTextColor(Color.WHITE);
                toastTV.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                toast.show();
            } else {
                Toast toast = Toast.makeText(this.context, "ENVIANDO ALERTA DE PRUEBA!", Toast.LENGTH_SHORT);
                LinearLayout toastLayout = (LinearLayout) toast.getView();
                TextView toastTV = (TextView) toastLayout.getChildAt(0);
                toastTV.setTextSize(30);
                toastTV.setTextColor(Color.WHITE);
                toastTV.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                toast.show();
            }
            call.enqueue(new SetAlertCallBack(this.context, this.alarmType, this.internalId, this.oldOrder));
        }

        if(Objects.equals(intent.getAction(), GlobalVariables.updateAlertIntent)){
            // A missing ALARM_ID reads as 1. These values are sent as they arrive, without the 999
            // accuracy cap used for new alerts.
            this.eventoId = intent.getIntExtra("ALARM_ID", 1);
            this.latitude = intent.getDoubleExtra("LATITUDE", 1);
            this.longitude = intent.getDoubleExtra("LONGITUDE", 1);
            this.accuracy = intent.getFloatExtra("ACCURACY", 1);

            IDordetiaAPI dordetiaAPI = NetworkClient.getRetrofitClient().create(IDordetiaAPI.class);
            Call<Void> call = dordetiaAPI.updateAlert(this.eventoId, this.latitude, this.longitude, this.accuracy);

            call.enqueue(new UpdateAlertCallBack(this.context));
        }
    }

}
