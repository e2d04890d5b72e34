// Stand-in for Google Play services (not served here): thrown where Play services need repair.
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception {
}
