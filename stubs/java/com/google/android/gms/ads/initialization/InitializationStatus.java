// Stand-in for Google Mobile Ads' initialization status.
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
