/*
 * Single-method contract with a no-argument config hook.
 */
package com.common.route.upgrade;

public interface UpgradeProvider {
    void onWelcomeLoadConfig();
}
