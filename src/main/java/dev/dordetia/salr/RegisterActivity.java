/*
 * The register button hands the field's text, empty or not, to RegisterDeviceTask with this
 * activity as its callback, and processFinish acts on the Boolean that the task reports. Success
 * ends the activity for MainActivity's onActivityResult, and failure leaves it open for another
 * try.
 */
package dev.dordetia.salr;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import dev.dordetia.salr.api.IAsyncResponse;
import dev.dordetia.salr.api.RegisterDeviceTask;

/**
 * Takes the phone number and registers it with the central; finishes with RESULT_OK once it is.
 */
public class RegisterActivity extends Activity implements IAsyncResponse {

    private EditText phoneText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        phoneText = findViewById(R.id.phone);
        findViewById(R.id.register).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new RegisterDeviceTask(RegisterActivity.this, RegisterActivity.this)
                        .execute(phoneText.getText().toString());
            }
        });
    }

    @Override
    public void processFinish(Boolean result) {

        // The Boolean is unboxed here, so the task must report true or false, never null.
        if (result) {
            setResult(RESULT_OK);
            finish();
        } else {
            Toast toast = Toast.makeText(this, "NO SE PUDO REGISTRAR EL TELEFONO", Toast.LENGTH_SHORT);
            // The styling assumes that the toast's view is a LinearLayout whose first child is the
            // message TextView, which is the layout TextToastShadow builds in tests.
            LinearLayout toastLayout = (LinearLayout) toast.getView();
            TextView toastTV = (TextView) toastLayout.getChildAt(0);
            toastTV.setTextSize(30);
            toastTV.setTextColor(Color.RED);
            toastTV.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            toast.show();
        }
    }
}
