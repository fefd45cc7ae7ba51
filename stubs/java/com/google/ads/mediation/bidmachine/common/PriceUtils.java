package com.google.ads.mediation.bidmachine.common;

public class PriceUtils {
}
