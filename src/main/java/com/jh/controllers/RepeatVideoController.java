package com.jh.controllers;

import android.content.Context;

import lorveno.RewardAdzConfig;
import adlistener.AdListener2;

/**
 * Rewarded-video controller of the repeat rule (832): platforms are asked one after another in
 * priority order, round after round (BaseController's oneAfterAnother); their events reach the
 * game as MixClusterVideoController hands them on.
 */
public class RepeatVideoController extends MixClusterVideoController {

	public RepeatVideoController(RewardAdzConfig config, Context context, AdListener2 adListener) {
		super(config, context, adListener);
		logTag = "DAURepeatVideoController";
		oneAfterAnother = true;
	}
}
