package com.taldaro.container.billing;

import java.util.HashMap;

/**
 * Maps product ids to SkuDetail; an unknown id gives a null price and reads as not purchased.
 */
public class SkuDetailMap extends HashMap<String, SkuDetail> {
    public String getPrice(String productId) {
        return get(productId)!=null?get(productId).price:null;
    }

    public boolean purchased(String productId) {
        return get(productId)!=null&&get(productId).purchased;
    }
}
