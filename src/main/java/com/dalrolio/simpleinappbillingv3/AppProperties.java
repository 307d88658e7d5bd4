/*
 * Holds one app-wide constant, a Base64-encoded public key string.
 */
package com.dalrolio.simpleinappbillingv3;

public class AppProperties {

    public static final String BASE_64_KEY = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
}
