package com.jh.controllers;

import android.content.Context;

import lorveno.InterstitialAdzConfig;
import adlistener.AdListener2;

/**
 * Interstitial controller of the plain rule (no cluster, mix or repeat rule): every platform is
 * asked at once and the dearest fill shows (BaseController), as MixClusterInterstitialController does.
 */
public class WaterfallInterstitialController extends MixClusterInterstitialController {

	public WaterfallInterstitialController(InterstitialAdzConfig config, Context context, AdListener2 adListener) {
		super(config, context, adListener);
		logTag = "DAUWaterfallInterstitialController";
	}
}
