// Stand-in for AnyThink's constants: the bid currencies.
package com.secmtp.sdk.core.api;

public class ATAdConst {
    public enum CURRENCY {
        USD
    }
}
