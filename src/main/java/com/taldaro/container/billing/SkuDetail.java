package com.taldaro.container.billing;

/**
 * Holds a product's price text and whether it is owned; the one-argument constructor leaves
 * purchased false.
 */
public class SkuDetail {
    public String price;
    public boolean purchased;

    public SkuDetail(String price) {
        this.price = price;
    }

    public SkuDetail(String price, boolean purchased) {
        this.price = price;
        this.purchased = purchased;
    }
}
