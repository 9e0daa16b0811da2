/*
 * Stores, clears and loads the device's phone number through DBManager, opening the database
 * before each call and closing it afterwards. The constructor also records the lowercased
 * manufacturer in GlobalVariables.
 */
package dev.dordetia.salr.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import dev.dordetia.salr.RegisterActivity;
import dev.dordetia.salr.database.DBManager;

public class GenericFunctions {

    private Context context;
    private DBManager dbManager;

    public GenericFunctions(Context context){
        GlobalVariables.manufacturer = Build.MANUFACTURER.toLowerCase();
        this.context = context;
        dbManager = new DBManager(this.context);
    }

    public void savePhoneOnDevice(String phoneNumber) {

        dbManager.open();
        dbManager.insertCellphone(phoneNumber);
        dbManager.close();

        return;
    }

    public void deleteRegisterDevice(){
        dbManager.open();
        dbManager.deleteAll();
        dbManager.close();

        return;
    }

    /**
     * The context must be an Activity, or the cast throws. With no stored number, RegisterActivity
     * starts under request code 3; otherwise the stored number goes to
     * GlobalVariables.phoneNumber, which RequestBroadcastReceiver puts into each alert.
     */
    public void registerDevice(){
        dbManager.open();

        // Verify the phone number exists in the database
        if(!dbManager.existCellphone()){
            //Open Register activity
            Intent registerIntent = new Intent(this.context, RegisterActivity.class);
            ((Activity) this.context).startActivityForResult(registerIntent, 3);
        } else {
            GlobalVariables.phoneNumber = dbManager.getCellphone();
        }

        dbManager.close();

    }

}
