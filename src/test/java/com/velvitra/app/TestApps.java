package com.velvitra.app;

import java.lang.reflect.Field;

/** Switches the lite build setting that VelviTraApp read from its resource. */
public class TestApps {
    public static void setLite(boolean lite) throws Exception {
        Field field = VelviTraApp.class.getDeclaredField("lite");
        field.setAccessible(true);
        field.setBoolean(null, lite);
    }
}
