/*
 * Permission strategy that forbids every permission not in a replaceable allow set. The set starts
 * empty, so everything is forbidden until one is supplied, and the setter and the check lock the
 * same instance.
 */
package io.appmetrica.analytics.remotepermissions.impl;

import io.appmetrica.analytics.coreapi.internal.permission.PermissionStrategy;

import java.util.Set;

import kotlin.collections.SetsKt;

import org.jetbrains.annotations.NotNull;

public final class PermissionAllowList implements PermissionStrategy {

    public Set allowedPermissions = SetsKt.emptySet();

    public final synchronized void setAllowedPermissions(@NotNull Set<String> set) {
        // The given set itself is kept, not a copy.
        allowedPermissions = set;
    }

    @Override
    public final synchronized boolean forbidUsePermission(@NotNull String permission) {
        return !allowedPermissions.contains(permission);
    }
}
