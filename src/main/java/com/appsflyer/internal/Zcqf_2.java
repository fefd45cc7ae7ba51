/*
 * Declares an empty public final class with no declared members.
 */
package com.appsflyer.internal;

public final class Zcqf_2 {
}
