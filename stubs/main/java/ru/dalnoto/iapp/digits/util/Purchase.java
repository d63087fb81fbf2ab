// Part of the billing stand-in (see IabHelper and README): one paid purchase.
package ru.dalnoto.iapp.digits.util;

public class Purchase {
    private final String sku;
    private final String developerPayload;

    Purchase(String sku, String developerPayload) {
        this.sku = sku;
        this.developerPayload = developerPayload;
    }

    public String getSku() {
        return sku;
    }

    /** 0: purchased. */
    public int getPurchaseState() {
        return 0;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public String toString() {
        return "Purchase: " + sku;
    }
}
