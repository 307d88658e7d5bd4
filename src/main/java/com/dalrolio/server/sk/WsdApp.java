/*
 * Application subclass holding a static MainActivity slot that starts as null.
 */
package com.dalrolio.server.sk;

import android.app.Application;

public class WsdApp extends Application {

    public static MainActivity mainActivity = null;

    public WsdApp() {
    }

}
