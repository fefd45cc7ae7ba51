// Stand-in for Vungle's older (warren) play configuration.
package com.vungle.warren;

public class AdConfig {
}
