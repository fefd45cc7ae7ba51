package com.google.ads.mediation.bidmachine;

public class BidMachineUtils {
}
