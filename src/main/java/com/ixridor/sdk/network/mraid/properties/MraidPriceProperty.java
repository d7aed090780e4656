/*
 * Wraps a single price and renders it as a "dynamic_price" JSON member with an unquoted number.
 */
package com.ixridor.sdk.network.mraid.properties;

public class MraidPriceProperty extends MraidBaseProperty {

    private final double price;

    public MraidPriceProperty(double price) {
        this.price=price;
    }

    public String getKey() {
        return "dynamic_price";
    }

    public String toGet() {
        throw new IllegalStateException("Function not implemented");
    }

    public String toJson() {
        // Uses Java's double-to-string conversion, so 1.5 gives "dynamic_price":1.5 and 0.0001
        // gives 1.0E-4.
        return "\""+getKey()+"\":" + price;
    }

}
