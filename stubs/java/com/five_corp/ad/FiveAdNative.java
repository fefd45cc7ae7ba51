// Stand-in for LINE's FiveAd native ad (the project only names it).
package com.five_corp.ad;

public class FiveAdNative implements FiveAdInterface {
}
