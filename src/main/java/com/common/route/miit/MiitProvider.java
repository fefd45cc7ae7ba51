/*
 * Contract that initialises IDs with a Context and returns the OAID string.
 */
package com.common.route.miit;

import android.content.Context;

public interface MiitProvider {
    void initIds(Context context);

    String getOAID();
}
