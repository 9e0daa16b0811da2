package dev.dordetia.salr;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import dev.dordetia.salr.api.NetworkClient;
import dev.dordetia.salr.database.DatabaseHelper;
import dev.dordetia.salr.helpers.GlobalVariables;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Each test gets a fresh application, database and central: the app's statics outlive
 * Robolectric's per-test application, so they start over here.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected Application app;
    protected MockWebServer central;

    @Before
    public void startCentral() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Field helper = DatabaseHelper.class.getDeclaredField("mInstance");
        helper.setAccessible(true);
        helper.set(null, null);
        GlobalVariables.phoneNumber = null;
        GlobalVariables.findingLocation = false;

        central = new MockWebServer();
        central.start();
        System.setProperty("salr.baseUrl", central.url("/").toString());
        NetworkClient.resetClient = true;
    }

    @After
    public void stopCentral() throws Exception {
        central.shutdown();
    }

    /**
     * Retrofit's callbacks and AsyncTask's work run on their own threads here, and what they post
     * runs when the main looper is idled: idle it until the condition holds.
     */
    protected void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(25);
        }
        fail("condition not met in 10 s");
    }
}
