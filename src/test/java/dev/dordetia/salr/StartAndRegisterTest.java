/*
 * Runs MainActivity and RegisterActivity against AppTestCase's central. The launch requests
 * location, starts AlarmService and opens registration only when no phone is stored. Registration
 * stores the number only when the central accepts it.
 */
package dev.dordetia.salr;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.widget.EditText;

import dev.dordetia.salr.database.DBManager;
import dev.dordetia.salr.helpers.GenericFunctions;
import dev.dordetia.salr.helpers.GlobalVariables;
import dev.dordetia.salr.services.AlarmService;

import okhttp3.mockwebserver.MockResponse;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class StartAndRegisterTest extends AppTestCase {

    @Test
    public void startWithoutPhoneOpensRegisterAndTakesTheNumberOnReturn() {
        // setup() runs the whole launch, so onCreate's permission request, service start and
        // registerDevice have all happened on return.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(main);

        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                shadow.getLastRequestedPermission().requestedPermissions);
        assertEquals(AlarmService.class.getName(), shadow.getNextStartedService().getComponent().getClassName());
        // With no stored phone, registerDevice opens RegisterActivity for a result under request
        // code 3, the code that onActivityResult waits for.
        ShadowActivity.IntentForResult register = shadow.getNextStartedActivityForResult();
        assertEquals(RegisterActivity.class.getName(), register.intent.getComponent().getClassName());
        assertEquals(3, register.requestCode);
        assertNull(GlobalVariables.phoneNumber);

        // The number is saved before the result comes back, as a successful registration would do.
        // onActivityResult checks only the request code, and registerDevice then loads the number.
        new GenericFunctions(app).savePhoneOnDevice("5550001");
        shadow.receiveResult(register.intent, Activity.RESULT_OK, null);
        assertEquals("5550001", GlobalVariables.phoneNumber);
    }

    @Test
    public void startWithStoredPhoneOpensNothing() {
        new GenericFunctions(app).savePhoneOnDevice("5550001");

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertEquals("5550001", GlobalVariables.phoneNumber);
        ShadowActivity.IntentForResult started;
        // Drains every activity started for a result; none of them may be registration.
        while ((started = shadowOf(main).getNextStartedActivityForResult()) != null) {
            assertNotEquals(3, started.requestCode);
        }
    }

    @Test
    public void registeringReplacesTheStoredNumberAndFinishes() throws Exception {
        new GenericFunctions(app).savePhoneOnDevice("5550001");
        // A 200 with no body counts as a successful registration.
        central.enqueue(new MockResponse().setResponseCode(200));
        RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();

        ((EditText) activity.findViewById(R.id.phone)).setText("5550002");
        activity.findViewById(R.id.register).performClick();
        // The click starts the task on another thread, and await idles the looper until
        // processFinish has finished the activity.
        await(activity::isFinishing);

        // The number is the last path segment, and it replaces the one stored before.
        assertEquals("/api/botonapi/5550002", central.takeRequest().getPath());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        DBManager db = new DBManager(app);
        assertEquals("5550002", db.getCellphone());
        db.close();
    }

    @Test
    public void refusedRegistrationStoresNothingAndStaysOpen() throws Exception {
        central.enqueue(new MockResponse().setResponseCode(404));
        RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();

        // The field is left empty, so the request path ends in the bare slash.
        activity.findViewById(R.id.register).performClick();
        await(() -> ShadowToast.shownToastCount() > 0);

        assertEquals("/api/botonapi/", central.takeRequest().getPath());
        assertEquals("NO SE PUDO REGISTRAR EL TELEFONO", ShadowToast.getTextOfLatestToast());
        // A 404 keeps the activity open behind the red toast and stores no phone.
        assertFalse(activity.isFinishing());
        DBManager db = new DBManager(app);
        assertFalse(db.existCellphone());
        db.close();
    }
}
