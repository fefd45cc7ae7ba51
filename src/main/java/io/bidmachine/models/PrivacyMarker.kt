/*
 * Declares an empty marker interface with no members to implement.
 */
package io.bidmachine.models

internal interface PrivacyMarker
