/*
 * Turns a restriction mode plus a list of active privacy regulations into one PrivacyPolicy.
 * combine is the only public entry: it maps each regulation through policyFor, which sends it to
 * one builder per regulation. Each builder picks a policy by STRICT, MODERATE or OPEN, and combine
 * folds the results together with merge. The object holds no state, so calls need no order.
 */
package io.bidmachine.internal

import io.bidmachine.internal.PrivacyPolicy.Action

internal object PrivacyPolicyFactory {

    /**
     * The when is an exhaustive expression over PrivacyRegulation, so a new regulation value will
     * not compile until it gets a branch here.
     */
    private fun policyFor(level: PrivacyRestrictionMode, regulation: PrivacyRegulation): PrivacyPolicy =
        when (regulation) {
            PrivacyRegulation.COPPA -> coppaPolicy(level)
            PrivacyRegulation.NON_PERSONALIZED -> nonPersonalizedPolicy(level)
            PrivacyRegulation.GDPR_NO_CONSENT -> gdprPolicy(level)
            PrivacyRegulation.CCPA_OPT_OUT -> ccpaPolicy(level)
            PrivacyRegulation.NONE -> emptyPolicy()
        }

    private fun emptyPolicy(): PrivacyPolicy =
        PrivacyPolicy.allowAll()

    private fun coppaPolicy(level: PrivacyRestrictionMode): PrivacyPolicy =
        when (level) {
            // STRICT uses the constructor defaults rather than restrictAll, so its field values
            // come from PrivacyPolicy itself.
            PrivacyRestrictionMode.STRICT -> PrivacyPolicy()
            PrivacyRestrictionMode.MODERATE -> PrivacyPolicy.restrictAll()
            PrivacyRestrictionMode.OPEN -> PrivacyPolicy.allowAll()
        }

    private fun nonPersonalizedPolicy(level: PrivacyRestrictionMode): PrivacyPolicy =
        when (level) {
            // Only the named fields are set to PASS; every other field keeps its constructor
            // default.
            PrivacyRestrictionMode.STRICT -> PrivacyPolicy(
                ifa = Action.PASS,
                isLat = Action.PASS,
                deviceData = Action.PASS,
            )
            // Unlike STRICT, geo and buyers are set to MASK instead of keeping their defaults.
            PrivacyRestrictionMode.MODERATE -> PrivacyPolicy(
                geo = Action.MASK,
                ifa = Action.PASS,
                isLat = Action.PASS,
                deviceData = Action.PASS,
                buyers = Action.MASK,
            )
            PrivacyRestrictionMode.OPEN -> PrivacyPolicy.allowAll()
        }

    // Same rules as for non-personalized requests.
    private fun gdprPolicy(level: PrivacyRestrictionMode): PrivacyPolicy =
        nonPersonalizedPolicy(level)

    private fun ccpaPolicy(level: PrivacyRestrictionMode): PrivacyPolicy =
        when (level) {
            // All three levels give the same allow-all policy.
            PrivacyRestrictionMode.STRICT -> PrivacyPolicy.allowAll()
            PrivacyRestrictionMode.MODERATE -> PrivacyPolicy.allowAll()
            PrivacyRestrictionMode.OPEN -> PrivacyPolicy.allowAll()
        }

    // No regulation counts as NONE; the policies of all regulations are merged onto an allow-all policy.
    @JvmStatic
    fun combine(privacyRestrictionMode: PrivacyRestrictionMode, kinds: List<PrivacyRegulation>): PrivacyPolicy {
        val input = kinds.ifEmpty { listOf(PrivacyRegulation.NONE) }
        // A duplicated regulation is mapped and merged twice; for example, [COPPA,
        // GDPR_NO_CONSENT] with MODERATE merges restrictAll and the MODERATE non-personalized
        // policy.
        return input.map { policyFor(privacyRestrictionMode, it) }
            .fold(PrivacyPolicy.allowAll()) { a, b -> a.merge(b) }
    }
}
