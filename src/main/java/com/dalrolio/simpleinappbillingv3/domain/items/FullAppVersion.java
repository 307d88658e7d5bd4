package com.dalrolio.simpleinappbillingv3.domain.items;

/**
 * SKU is a compile-time constant, so users must be recompiled after changing it.
 */
public class FullAppVersion {
    // Здесь - ключ в Гугл Плэй (ItemID) - под ним подклюаем и покупки
    public static final String SKU = "com.wsd.server.premiumapp";
}
