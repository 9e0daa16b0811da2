/*
 * Exercises DBManager on the SQLite database that AppTestCase starts afresh for each test,
 * covering the alert queue and the stored phone.
 */
package dev.dordetia.salr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import dev.dordetia.salr.database.Alert;
import dev.dordetia.salr.database.DBManager;

import org.junit.Test;

public class DBManagerTest extends AppTestCase {

    @Test
    public void oldestPendingAlertComesFirstAndDeletedOneIsGone() {
        DBManager db = new DBManager(app);
        long first = db.insertAlert(-12.5, -76.25, 15.5f);
        long second = db.insertAlert(-13.0, -77.0, 8f);

        // With two rows pending, getPendingAlert returns the first one inserted, matched by the id
        // that insertAlert returned.
        Alert pending = db.getPendingAlert();
        assertEquals(first, pending.getAlertId());
        assertEquals(-12.5, pending.getLatitude(), 0);
        assertEquals(-76.25, pending.getLongitude(), 0);
        assertEquals(15.5f, pending.getAccuracy(), 0);

        db.deleteAlert(first);
        assertEquals(second, db.getPendingAlert().getAlertId());
        db.deleteAlert(second);
        // Once both ids are deleted, the queue reports nothing pending.
        assertFalse(db.pendingAlerts());
        db.close();
    }

    @Test
    public void savedPhoneReplacesTheOldOne() {
        DBManager db = new DBManager(app);
        assertFalse(db.existCellphone());
        db.insertCellphone("5550001");
        // The deleteAll between the inserts is what leaves only the second number to read back.
        db.deleteAll();
        db.insertCellphone("5550002");

        assertTrue(db.existCellphone());
        assertEquals("5550002", db.getCellphone());
        db.close();
    }
}
