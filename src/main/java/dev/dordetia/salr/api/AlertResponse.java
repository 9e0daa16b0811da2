package dev.dordetia.salr.api;

/**
 * The central's reply to setAlert, parsed by Gson: the id it gave the event.
 */
public class AlertResponse {

    private int id;

    public int getId() {
        return id;
    }
}
