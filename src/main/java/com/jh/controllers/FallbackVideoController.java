package com.jh.controllers;

import android.content.Context;

import lorveno.RewardAdzConfig;
import adlistener.AdListener2;

/**
 * Rewarded-video controller of the plain rule: every platform is asked at once and the dearest fill
 * shows (BaseController), as MixClusterVideoController does.
 */
public class FallbackVideoController extends MixClusterVideoController {

	public FallbackVideoController(RewardAdzConfig config, Context context, AdListener2 adListener) {
		super(config, context, adListener);
		logTag = "DAUFallbackVideoController";
	}
}
