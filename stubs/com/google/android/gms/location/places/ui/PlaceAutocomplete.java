// Stand-in for Google Places (not served here). The autocomplete screen belongs to Play services
// and is not rebuilt: the intent carries the mode and filter, and the picking side puts a Place
// (or a Status on RESULT_ERROR) into the result intent under EXTRA_PLACE (EXTRA_STATUS).
package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.Place;

public class PlaceAutocomplete {
    public static final int MODE_FULLSCREEN = 1;
    public static final int RESULT_ERROR = Activity.RESULT_FIRST_USER;
    public static final String ACTION = "com.google.android.gms.location.places.ui.PICK_PLACE";
    public static final String EXTRA_MODE = "mode";
    public static final String EXTRA_FILTER = "filter";
    public static final String EXTRA_PLACE = "place";
    public static final String EXTRA_STATUS = "status";

    public static Place getPlace(Context context, Intent intent) {
        return (Place) intent.getSerializableExtra(EXTRA_PLACE);
    }

    public static Status getStatus(Context context, Intent intent) {
        return (Status) intent.getSerializableExtra(EXTRA_STATUS);
    }

    public static class IntentBuilder {
        private final Intent intent = new Intent(ACTION);

        public IntentBuilder(int mode) {
            intent.putExtra(EXTRA_MODE, mode);
        }

        public IntentBuilder setFilter(AutocompleteFilter filter) {
            intent.putExtra(EXTRA_FILTER, filter);
            return this;
        }

        public Intent build(Activity activity)
                throws GooglePlayServicesRepairableException, GooglePlayServicesNotAvailableException {
            return new Intent(intent);
        }
    }
}
