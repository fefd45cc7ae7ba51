/*
 * Declares an empty public final class with no declared members.
 */
package com.applovin.shadow.okio;

public final class Jprh_2 {

}
