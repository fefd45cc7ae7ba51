/*
 * Holds a map; the no-argument constructor fills it with one new instance each under "google",
 * "huawei" and "yandex", while the other takes any map.
 */
package io.appmetrica.analytics.identifiers.impl;

import java.util.Map;

import kotlin.TuplesKt;
import kotlin.collections.MapsKt;

public final class d_2 {
    public d_2(Map map) {
        this.a = map;
    }
    public final Map a;

    public d_2() {
        this(MapsKt.mapOf(TuplesKt.to("google", new h_2()), TuplesKt.to("huawei", new j_2()), TuplesKt.to("yandex", new q_2())));
    }
}
