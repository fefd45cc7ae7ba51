// Stand-in for Amazon Publisher Services' ad listener type (the project only names it).
package com.amazon.aps.ads.listeners;

public interface ApsAdListener {
}
