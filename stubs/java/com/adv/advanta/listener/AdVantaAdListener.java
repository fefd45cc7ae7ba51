// Stand-in for AdVanta's ad listener type (the project only names it).
package com.adv.advanta.listener;

public interface AdVantaAdListener {
}
