/*
 * Forwards a JSON string to s3_2's static member a and returns the resulting s3_2, letting any
 * JSONException reach the caller.
 */
package com.ironsource;

import kotlin.jvm.JvmStatic;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;

public final class o00 {

    static {
        s3_2.b_2 companion = s3_2.a;
    }

    @JvmStatic
    @NotNull
    public static s3_2 JMIl(@NotNull String jsonString) throws JSONException {
        return s3_2.a.a(jsonString);
    }
}
