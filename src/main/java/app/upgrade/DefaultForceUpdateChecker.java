package app.upgrade;

import app.dialog.ForceUpdateChecker;

/**
 * Adds nothing; all behaviour comes from ForceUpdateChecker.
 */
public final class DefaultForceUpdateChecker extends ForceUpdateChecker {
}
