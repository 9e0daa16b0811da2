package dev.dordetia.salr.helpers;

public class GlobalVariables {
    public final static String testVariable = "";


    /**
     * SYSTEM VARIABLES
     */
    public static String manufacturer;         // Phone manufacturer
    /**
     * Null until registerDevice finds a stored number. It becomes the first field of every alert
     * sent.
     */
    public static String phoneNumber;          // Unique phone number id to identify the cell phone


    /**
     * CLIENT VARIABLES
     */
    public static boolean findingLocation = false;  // Whether a location is currently being looked up
    public static boolean buttonOn = true;          // Is the button active


    /**
     * INTENT VARIABLES
     */
    public final static String getLastLocationIntent = "dev.dordetia.salr.GET_LAST_LOCATION";
    /**
     * Receivers match actions against these strings exactly, so a renamed value must change on
     * both the sending and the receiving side.
     */
    public final static String getCurrentLocationIntent = "dev.dordetia.salr.GET_CURRENT_LOCATION";
    public final static String updateAlertIntent = "dev.dordetia.salr.UPDATE_ALERT";
    public final static String sendAlertIntent = "dev.dordetia.salr.SEND_ALERT";
}
