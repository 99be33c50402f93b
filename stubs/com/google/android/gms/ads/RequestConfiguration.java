// Stand-in for the Mobile Ads SDK's RequestConfiguration. The builder's b(int) keeps its shrunk
// name: its one call, b(1), does not show which of the SDK's int settings it is.
package com.google.android.gms.ads;

public class RequestConfiguration {
    public static class Builder {
        public Builder b(int value) {
            return this;
        }

        public RequestConfiguration build() {
            return new RequestConfiguration();
        }
    }
}
