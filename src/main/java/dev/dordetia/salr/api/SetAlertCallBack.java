/*
 * Handles the server's answer to an alert post on the main thread by showing a status toast. On
 * success it also deletes the alert's local row, may broadcast a request for the current location,
 * and vibrates. The constructor fixes the local row id, the alarm type and the previous flag. A
 * transport failure instead flags NetworkClient for a rebuild and shows a no-connection toast.
 */
package dev.dordetia.salr.api;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import dev.dordetia.salr.database.DBManager;
import dev.dordetia.salr.helpers.GlobalVariables;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SetAlertCallBack implements Callback<AlertResponse> {

    private Context context;
    private final String TAG = "SALRLOG";
    private int alarmType = 0;
    private long internalId = 0;
    /**
     * True suppresses the location broadcast after a successful send.
     */
    private boolean previous;

    public SetAlertCallBack(Context c, int at, long id, boolean prev) {

        this.context = c;
        this.alarmType = at;
        this.internalId = id;
        this.previous = prev;

    }

    @Override
    public void onResponse(Call<AlertResponse> call, Response<AlertResponse> response) {

        // The 408, 500 and 504 checks are independent ifs, and the final else branch excludes
        // these three codes, so each of them gets only its own toast.
        if (response.code() == 408) {

            Toast toast = Toast.makeText(context, "PROBLEMAS CON CONEXION A INTERNET", Toast.LENGTH_SHORT);
            // The toast's default view is restyled on the assumption that its root is a
            // LinearLayout whose first child is the message TextView.
            LinearLayout toastLayout = (LinearLayout) toast.getView();
            TextView toastTV = (TextView) toastLayout.getChildAt(0);
            toastTV.setTextSize(30);
            toastTV.setTextColor(Color.RED);
            toastTV.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            toast.show();

        }

        if (response.code() == 500) {

            Toast toast = Toast.makeText(context, "ERROR DESDE LA CENTRAL", Toast.LENGTH_SHORT);
            LinearLayout toastLayout = (LinearLayout) toast.getView();
            TextView toastTV = (TextView) toastLayout.getChildAt(0);
            toastTV.setTextSize(30);
            toastTV.setTextColor(Color.RED);
            toastTV.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            toast.show();

        }

        if (response.code() == 504) {

            Toast toast = Toast.makeText(context, "TIEMPO DE ESPERO AGOTADO DESDE CENTRAL", Toast.LENGTH_SHORT);
            LinearLayout toastLayout = (LinearLayout) toast.getView();
            TextView toastTV = (TextView) toastLayout.getChildAt(0);
            toastTV.setTextSize(30);
            toastTV.setTextColor(Color.RED);
            toastTV.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            toast.show();

        }

        // Success needs both status 200 and a body; a 200 with a null body falls to the else
        // branch below and shows the no-connection toast.
        if (response.code() == 200 && response.body() != null) {

            Toast toast = Toast.makeText(context, "ALARMA ENVIADA CON EXITO!", Toast.LENGTH_SHORT);
            LinearLayout toastLayout = (LinearLayout) toast.getView();
            TextView toastTV = (TextView) toastLayout.getChildAt(0);
            toastTV.setTextSize(60);
            toastTV.setTextColor(Color.GREEN);
            toastTV.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            toast.show();

            // alarm has been sent successful, Removed from database
            DBManager db = new DBManager(context);
            // The constructor already opened the database, so this only fetches the helper's
            // writable database again.
            db.open();
            // Removes the row this alert was queued under, so pendingAlerts no longer counts it.
            db.deleteAlert(internalId);
            db.close();

            // UpdateAlertCallBack clears findingLocation when an update response arrives, so while
            // a lookup is under way no second one is requested.
            if (alarmType == 1 && !GlobalVariables.findingLocation) {

                if (!previous) {

                    // Only if the alert was registered in real time
                    // and no location lookup is in progress
                    Intent intent = new Intent();
                    intent.setAction(GlobalVariables.getCurrentLocationIntent);
                    // The server-assigned id from the response body is what the receiver gets, not
                    // the local internalId.
                    intent.putExtra("ALARM_ID", response.body().getId());
                    intent.putExtra("ALARM_TYPE", 1);
                    // Send broadcast
                    context.sendBroadcast(intent);

                }

            }

            Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            // Vibrate for 500 milliseconds
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrator.vibrate(VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE));
            } else {
                vibrator.vibrate(500);
            }

        } else if (response.code() != 408 && response.code() != 500 && response.code() != 504) {

            Toast toast = Toast.makeText(context, "SIN CONEXION A INTERNET", Toast.LENGTH_SHORT);
            LinearLayout toastLayout = (LinearLayout) toast.getView();
            TextView toastTV = (TextView) toastLayout.getChildAt(0);
            toastTV.setTextSize(30);
            toastTV.setTextColor(Color.RED);
            toastTV.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            toast.show();

        }

    }

    @Override
    public void onFailure(Call<AlertResponse> call, Throwable t) {

        // Makes getRetrofitClient build a fresh client on its next call.
        NetworkClient.resetClient = true;

        Toast toast = Toast.makeText(context, "SIN CONEXION A INTERNET", Toast.LENGTH_SHORT);
        LinearLayout toastLayout = (LinearLayout) toast.getView();
        TextView toastTV = (TextView) toastLayout.getChildAt(0);
        toastTV.setTextSize(60);
        toastTV.setTextColor(Color.RED);
        toastTV.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        toast.show();

    }

}
