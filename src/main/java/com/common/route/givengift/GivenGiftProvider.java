/*
 * Contract that reports a sent gift by order number and queries gifts through a callback.
 */
package com.common.route.givengift;

import com.common.route.givengift.callback.GetGivenGiftCallback;

public interface GivenGiftProvider {
    void upSendGivenGiftResult(String orderNO);

    void getQryGivenGift(GetGivenGiftCallback listener);
}
