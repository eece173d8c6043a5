package com.zaltebex.drawstory.IAB;

import java.util.ArrayList;

/**
 * The store items of the last inventory query, shown at once the next time the store opens.
 */
public class SkuDetailsCache {

    private static SkuDetailsCache instance = new SkuDetailsCache();

    public static SkuDetailsCache getInstance() {
        return instance;
    }

    public ArrayList<SkuDetails> skuDetails;
}
