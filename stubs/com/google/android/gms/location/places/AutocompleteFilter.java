// Stand-in for Google Places (not served here): the kind of results place search may give.
package com.google.android.gms.location.places;

import java.io.Serializable;

public class AutocompleteFilter implements Serializable {
    public static final int TYPE_FILTER_GEOCODE = 1;

    public final int typeFilter;

    private AutocompleteFilter(int typeFilter) {
        this.typeFilter = typeFilter;
    }

    public static class Builder {
        private int typeFilter;

        public Builder setTypeFilter(int typeFilter) {
            this.typeFilter = typeFilter;
            return this;
        }

        public AutocompleteFilter build() {
            return new AutocompleteFilter(typeFilter);
        }
    }
}
