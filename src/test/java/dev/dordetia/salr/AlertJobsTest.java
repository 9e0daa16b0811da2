/*
 * Drives AlarmService's receivers with broadcasts against AppTestCase's mock central and follows
 * the chain from there. A bonded shutter button asks for the last location, and a fix becomes a
 * sendAlert broadcast whose send POSTs the event. An accepted real alert then asks for a precise
 * fix, which is PUT back. Receivers run when the main looper is idled, while replies from the
 * network are awaited. Outcomes are read from the broadcasts the app sent, its toasts, the
 * vibrator and the ALERT queue.
 */
package dev.dordetia.salr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.Vibrator;

import dev.dordetia.salr.api.NetworkClient;
import dev.dordetia.salr.database.DBManager;
import dev.dordetia.salr.helpers.GlobalVariables;
import dev.dordetia.salr.services.AlarmService;

import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

/**
 * The alert jobs, through the receivers that AlarmService creates and registers.
 */
public class AlertJobsTest extends AppTestCase {

    private ServiceController<AlarmService> service;
    private ShadowLocationManager locations;
    private long fixes;

    @Before
    public void createService() {
        // Fine location is granted before create so that the service's location lookups are
        // allowed; phoneNumber is the first field of every value header checked below.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        GlobalVariables.phoneNumber = "5550001";
        locations = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        // create() alone runs onCreate, which registers the three receivers counted in the last
        // test.
        service = Robolectric.buildService(AlarmService.class).create();
    }

    @After
    public void destroyService() {
        service.destroy();
    }

    /**
     * Fixes a second apart, as the requests' 1 s interval lets them through.
     */
    private Location fix(double latitude, double longitude, float accuracy) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        // JUnit makes a new instance for each test, so fixes restarts at zero: the first fix is
        // stamped at 1 s, the next at 2 s.
        location.setElapsedRealtimeNanos(TimeUnit.SECONDS.toNanos(++fixes));
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(accuracy);
        return location;
    }

    private void broadcast(Intent intent) {
        // setPackage keeps delivery to this app's receivers, and idling runs their onReceive
        // before returning, though any network call they start finishes later.
        app.sendBroadcast(intent.setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent sent(String action) {
        Intent found = null;
        // Keeps the last match, so the most recent broadcast wins; null means the action was never
        // sent.
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                found = intent;
            }
        }
        return found;
    }

    private Intent alert(int type, double latitude, double longitude, float accuracy) {
        return new Intent(GlobalVariables.sendAlertIntent).putExtra("ALARM_TYPE", type)
                .putExtra("LATITUDE", latitude).putExtra("LONGITUDE", longitude).putExtra("ACCURACY", accuracy);
    }

    private boolean vibrating() {
        return shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating();
    }

    private boolean queued() {
        DBManager db = new DBManager(app);
        boolean pending = db.pendingAlerts();
        db.close();
        return pending;
    }

    @Test
    public void bondedShutterButtonRaisesARealAlert() {
        BluetoothDevice other = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(other).setName("Headset");
        shadowOf(other).setBondState(BluetoothDevice.BOND_BONDED);
        BluetoothDevice unbonded = ShadowBluetoothDevice.newInstance("00:11:22:33:44:56");
        shadowOf(unbonded).setName("Shutter Remote");
        shadowOf(unbonded).setBondState(BluetoothDevice.BOND_NONE);
        // Neither a bonded device with another name nor an unbonded "Shutter Remote" may raise an
        // alert, so both the name and the bond are required.
        for (BluetoothDevice device : new BluetoothDevice[]{other, unbonded}) {
            broadcast(new Intent(BluetoothDevice.ACTION_ACL_CONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        }
        assertNull(sent(GlobalVariables.getLastLocationIntent));

        BluetoothDevice shutter = ShadowBluetoothDevice.newInstance("00:11:22:33:44:57");
        shadowOf(shutter).setName("Shutter Remote");
        shadowOf(shutter).setBondState(BluetoothDevice.BOND_BONDED);
        broadcast(new Intent(BluetoothDevice.ACTION_ACL_CONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, shutter));

        assertEquals(1, sent(GlobalVariables.getLastLocationIntent).getIntExtra("ALARM_TYPE", 0));
    }

    @Test
    public void lastLocationSendsTheCachedFix() throws Exception {
        // The 500 lets the chained send end in a known toast that the test can wait for, so no
        // request is left open at shutdown.
        central.enqueue(new MockResponse().setResponseCode(500));
        locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(-12.5, -76.25, 15.5f));

        broadcast(new Intent(GlobalVariables.getLastLocationIntent).putExtra("ALARM_TYPE", 1));

        Intent alert = sent(GlobalVariables.sendAlertIntent);
        assertEquals(-12.5, alert.getDoubleExtra("LATITUDE", 0), 0);
        assertEquals(-76.25, alert.getDoubleExtra("LONGITUDE", 0), 0);
        assertEquals(15.5f, alert.getFloatExtra("ACCURACY", 0), 0);
        await(() -> ShadowToast.showedToast("ERROR DESDE LA CENTRAL"));
    }

    @Test
    public void lastLocationWithoutCacheSendsTheFirstFix() throws Exception {
        central.enqueue(new MockResponse().setResponseCode(500));
        // With no cached fix nothing is sent yet, and findingLocation marks the search as running.
        broadcast(new Intent(GlobalVariables.getLastLocationIntent).putExtra("ALARM_TYPE", 1));
        assertNull(sent(GlobalVariables.sendAlertIntent));
        assertTrue(GlobalVariables.findingLocation);

        // Even a 250 m fix is sent as it is, and the flag drops afterwards.
        locations.simulateLocation(fix(-12.5, -76.25, 250f));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(250f, sent(GlobalVariables.sendAlertIntent).getFloatExtra("ACCURACY", 0), 0);
        assertFalse(GlobalVariables.findingLocation);
        await(() -> ShadowToast.showedToast("ERROR DESDE LA CENTRAL"));
    }

    @Test
    public void acceptedRealAlertIsDeletedAndFollowedUp() throws Exception {
        central.enqueue(new MockResponse().setBody("{\"id\": 7}"));

        broadcast(alert(1, -12.5, -76.25, 1500f));

        RecordedRequest post = central.takeRequest();
        assertEquals("POST", post.getMethod());
        assertEquals("/api/evento", post.getPath());
        // The header is phone;lat;lon;type;acc. The 1500 m accuracy goes out as 100.0, while the
        // 15 m ones in other tests go out as 15.0.
        assertEquals("5550001;-12.5;-76.25;1;100.0", post.getHeader("value"));
        await(this::vibrating);
        // The precise search carries the id the central returned, 7, and the row is gone once the
        // reply is handled.
        assertEquals(7, sent(GlobalVariables.getCurrentLocationIntent).getIntExtra("ALARM_ID", 0));
        assertTrue(ShadowToast.showedToast("ALARMA ENVIADA CON EXITO!"));
        assertFalse(queued());
    }

    @Test
    public void refusedOrUnsentRealAlertStaysQueued() throws Exception {
        central.enqueue(new MockResponse().setResponseCode(500));
        broadcast(alert(1, -12.5, -76.25, 15f));
        await(() -> ShadowToast.showedToast("ERROR DESDE LA CENTRAL"));
        assertTrue(queued());

        // With the server shut down, the second send cannot connect, which gives the no-connection
        // toast and leaves NetworkClient.resetClient set.
        central.shutdown();
        broadcast(alert(1, -12.5, -76.25, 15f));
        await(() -> ShadowToast.showedToast("SIN CONEXION A INTERNET"));
        assertTrue(NetworkClient.resetClient);
        assertNull(sent(GlobalVariables.getCurrentLocationIntent));
    }

    @Test
    public void testAlertIsNeitherQueuedNorFollowedUp() throws Exception {
        central.enqueue(new MockResponse().setBody("{\"id\": 8}"));

        broadcast(alert(2, -12.5, -76.25, 15f));

        // The toast and the empty queue are checked before takeRequest, so both come from the
        // receiver itself; type 2 alerts are never queued.
        assertTrue(ShadowToast.showedToast("ENVIANDO ALERTA DE PRUEBA!"));
        assertFalse(queued());
        assertEquals("5550001;-12.5;-76.25;2;15.0", central.takeRequest().getHeader("value"));
        await(() -> ShadowToast.showedToast("ALARMA ENVIADA CON EXITO!"));
        assertNull(sent(GlobalVariables.getCurrentLocationIntent));
    }

    private void assertPreciseLocationUpdate(int coarseFixes, float coarse, float precise) throws Exception {
        central.enqueue(new MockResponse());
        broadcast(new Intent(GlobalVariables.getCurrentLocationIntent).putExtra("ALARM_ID", 7));

        for (int i = 0; i < coarseFixes; i++) {
            locations.simulateLocation(fix(-12.5, -76.25, coarse));
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNull(sent(GlobalVariables.updateAlertIntent));

        locations.simulateLocation(fix(-12.5, -76.25, precise));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(7, sent(GlobalVariables.updateAlertIntent).getIntExtra("ALARM_ID", 0));
        RecordedRequest put = central.takeRequest();
        assertEquals("PUT", put.getMethod());
        // acc is built with Float.toString, so 4.5f gives "4.5" and 25f gives "25.0"; the app must
        // format the value the same way for the path to match.
        assertEquals("/api/evento/7?lat=-12.5&lon=-76.25&acc=" + precise, put.getPath());
        await(this::vibrating);
        assertFalse(GlobalVariables.findingLocation);
    }

    @Test
    public void preciseLocationWaitsForAFixUnderTenMetres() throws Exception {
        // Three 10 m fixes are refused and 4.5 m is taken, so 10 m itself is not under the limit.
        assertPreciseLocationUpdate(3, 10f, 4.5f);
    }

    @Test
    public void preciseLocationThresholdWidensAfterElevenFixes() throws Exception {
        // Eleven 25 m fixes are refused, and the twelfth, also 25 m, is accepted once eleven have
        // been seen.
        assertPreciseLocationUpdate(11, 25f, 25f);
    }

    @Test
    public void preciseLocationBatchSendsOneUpdate() throws Exception {
        central.enqueue(new MockResponse());
        broadcast(new Intent(GlobalVariables.getCurrentLocationIntent).putExtra("ALARM_ID", 7));

        // Both fixes arrive as one LocationResult through the stub's list callback; both qualify,
        // yet only the first, 4.5 m, is sent.
        locations.simulateLocation(LocationManager.GPS_PROVIDER, fix(-12.5, -76.25, 4.5f), fix(-12.5, -76.25, 3f));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, shadowOf(app).getBroadcastIntents().stream()
                .filter(intent -> GlobalVariables.updateAlertIntent.equals(intent.getAction())).count());
        assertEquals("/api/evento/7?lat=-12.5&lon=-76.25&acc=4.5", central.takeRequest().getPath());
        await(this::vibrating);
    }

    @Test
    public void timerResendsTheQueuedAlertWithItsOwnId() throws Exception {
        // No broadcast is sent here: the service's own timer picks up the inserted row within
        // await's 10 s.
        assertEquals(3, shadowOf(app).getRegisteredReceivers().size());
        DBManager db = new DBManager(app);
        db.insertAlert(-12.5, -76.25, 15f);
        db.close();
        central.enqueue(new MockResponse().setBody("{\"id\": 9}"));

        await(() -> central.getRequestCount() > 0);
        assertEquals("5550001;-12.5;-76.25;1;15.0", central.takeRequest().getHeader("value"));
        await(() -> !queued());
        // The resend gets id 9 back but asks for no precise location.
        assertNull(sent(GlobalVariables.getCurrentLocationIntent));

        service.destroy();
        // destroy unregisters every receiver; a new service is created so that destroyService in
        // @After still has one to destroy.
        assertEquals(0, shadowOf(app).getRegisteredReceivers().size());
        service = Robolectric.buildService(AlarmService.class).create();
    }
}
