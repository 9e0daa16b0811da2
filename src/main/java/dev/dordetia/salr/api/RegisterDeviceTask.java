/*
 * Registers a phone number with the server on a background thread and reports the outcome to an
 * IAsyncResponse on the main thread. doInBackground makes the blocking call, and onPostExecute
 * passes its boolean on to the delegate.
 */
package dev.dordetia.salr.api;

import android.content.Context;
import android.os.AsyncTask;

import dev.dordetia.salr.helpers.GenericFunctions;

import retrofit2.Call;
import retrofit2.Response;

public class RegisterDeviceTask extends AsyncTask<String, Void, Boolean> {

    private IAsyncResponse delegate = null;
    private GenericFunctions functions;

    public RegisterDeviceTask(IAsyncResponse delegate, Context c) {
        this.delegate = delegate;
        functions = new GenericFunctions(c);
    }

    @Override
    protected Boolean doInBackground(String... phones) {

        boolean registered = false;

        // Register the phone installation with the API
        String phone = phones[0];
        // Only the first argument is used; execute() blocks, which is allowed here because
        // doInBackground runs off the main thread.
        Call<Void> call = NetworkClient.getRetrofitClient().create(IDordetiaAPI.class).getInstallation(phone);
        try {
            Response<Void> response = call.execute();

            if (response.code() == 200) {

                // Reached only on status 200; any other code, or any exception, leaves the result
                // false.
                functions.deleteRegisterDevice();
                functions.savePhoneOnDevice(phone);
                registered = true;

            }

        } catch (Exception ignored) {
        }

        return registered;

    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        delegate.processFinish(result);
    }
}
