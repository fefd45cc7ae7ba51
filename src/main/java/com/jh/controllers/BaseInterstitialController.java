package com.jh.controllers;

/**
 * A slot controller that asks its platforms one after another in priority order until one fills,
 * and goes round again (after the slot's request interval) when all of them failed, or when the
 * shown ad closed (BaseController's oneAfterAnother).
 */
public class BaseInterstitialController extends BaseController {

    public BaseInterstitialController() {
        oneAfterAnother = true;
    }
}
