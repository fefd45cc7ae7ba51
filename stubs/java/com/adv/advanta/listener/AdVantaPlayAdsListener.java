// Stand-in for AdVanta's play-ads listener type (the project only names it).
package com.adv.advanta.listener;

public interface AdVantaPlayAdsListener {
}
