package dev.dordetia.salr;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import dev.dordetia.salr.helpers.GenericFunctions;
import dev.dordetia.salr.services.AlarmService;

/**
 * Launcher: asks for the location permission, starts AlarmService and makes sure the phone is
 * registered.
 */
public class MainActivity extends Activity {

    private GenericFunctions functions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
        startService(new Intent(this, AlarmService.class));

        functions = new GenericFunctions(this);
        functions.registerDevice();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Back from RegisterActivity: the number just stored becomes GlobalVariables.phoneNumber
        if (requestCode == 3) {
            functions.registerDevice();
        }
    }
}
