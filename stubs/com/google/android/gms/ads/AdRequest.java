/*
 * Stand-in for the ads library's request, which no reachable registry serves.
 * It carries nothing; AdView's stand-in only logs it.
 */
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
