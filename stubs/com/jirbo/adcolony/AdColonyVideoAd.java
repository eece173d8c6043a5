// Stand-in for the AdColony SDK's AdColonyVideoAd: there is no ad to play, so show does nothing.
package com.jirbo.adcolony;

public class AdColonyVideoAd {

    public void show() {
    }
}
