package app.upgrade;

/**
 * Adds nothing; all behaviour comes from BaseForceUpdateChecker.
 */
public final class DefaultForceUpdateChecker extends BaseForceUpdateChecker {
}
