/*
 * Handles the server's answer to a location update for an alert: any HTTP response clears the
 * shared findingLocation flag, and status 200 also vibrates for 500 ms.
 */
package dev.dordetia.salr.api;

import android.content.Context;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;

import dev.dordetia.salr.helpers.GlobalVariables;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UpdateAlertCallBack implements Callback<Void> {

    private Context context;
    private final String TAG = "SALRLOG";

    public UpdateAlertCallBack(Context c) {
        this.context = c;
    }

    @SuppressWarnings("unused")
    @Override
    public void onResponse(Call<Void> call, Response<Void> response) {

        // Cleared before the code is checked, so even an error status lets SetAlertCallBack
        // broadcast a location request again, while onFailure leaves the flag as it was.
        GlobalVariables.findingLocation = false;

        if (response.code()== 200) {

            Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            //Vibrate for 500 milliseconds
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrator.vibrate(VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE));
            } else{
                vibrator.vibrate(500);
            }
        }
    }

    @SuppressWarnings("unused")
    @Override
    public void onFailure(Call<Void> call, Throwable t) {
    }

}
