/*
 * Mutable holder for one pending alert: the row id that DBManager.deleteAlert takes to drop it,
 * plus the position and accuracy that the resend posts. Every field stays zero until its setter
 * runs.
 */
package dev.dordetia.salr.database;

/**
 * A queued row of the ALERT table, as DBManager.getPendingAlert reads it.
 */
public class Alert {

    private long alertId;
    private double latitude;
    private double longitude;
    private float accuracy;

    public long getAlertId() {
        return alertId;
    }

    public void setAlertId(long alertId) {
        this.alertId = alertId;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public float getAccuracy() {
        return accuracy;
    }

    public void setAccuracy(float accuracy) {
        this.accuracy = accuracy;
    }
}
