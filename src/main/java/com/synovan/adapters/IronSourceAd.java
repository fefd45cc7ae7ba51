package com.synovan.adapters;

/**
 * An ironSource ad kept in IronSourceAdsHolder by adz name.
 */
public class IronSourceAd {
}
