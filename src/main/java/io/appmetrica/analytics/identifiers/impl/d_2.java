package io.appmetrica.analytics.identifiers.impl;

import java.util.Map;

import kotlin.collections.oDIG_2;

import util.NetworkNameUtils;

public final class d_2 {
    public d_2(Map map) {
        this.a = map;
    }
    public final Map a;

    /**
     * The default map links the keys google, huawei and yandex each to a new instance.
     */
    public d_2() {
        this(oDIG_2.Koh(NetworkNameUtils.pair("google", new h_2()), NetworkNameUtils.pair("huawei", new j_2()), NetworkNameUtils.pair("yandex", new q_2())));
    }
}
