// Stand-in for Amazon Publisher Services' ad (the project only names it).
package com.amazon.aps.ads;

public class ApsAd {
}
