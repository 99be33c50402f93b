// Stand-in for the Mobile Ads SDK's AdRequest.
package com.google.android.gms.ads;

public class AdRequest {
    AdRequest() {
    }

    /** The request as handed to the loader. */
    public AdRequest a() {
        return this;
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
