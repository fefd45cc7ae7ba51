// Stand-in for TopOn's (ThinkUp) constants: the bid currencies.
package com.thinkup.core.api;

public class TUAdConst {
    public enum CURRENCY {
        USD
    }
}
