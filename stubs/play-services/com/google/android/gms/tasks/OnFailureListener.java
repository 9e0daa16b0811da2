/*
 * Stand-in for Google Play services' OnFailureListener, served only as an AAR.
 */
package com.google.android.gms.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}
