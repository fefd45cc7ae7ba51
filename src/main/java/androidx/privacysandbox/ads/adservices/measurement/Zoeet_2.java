/*
 * Creates a platform WebSourceRegistrationRequest.Builder from a list of source registration
 * requests and a top-origin Uri. Both values go straight to the framework constructor.
 */
package androidx.privacysandbox.ads.adservices.measurement;

import android.net.Uri;

import java.util.List;

public final class Zoeet_2 {

    public static android.adservices.measurement.WebSourceRegistrationRequest.Builder xsUoH(List sourceRegistrationRequests, Uri topOriginUri) {
        return new android.adservices.measurement.WebSourceRegistrationRequest.Builder(sourceRegistrationRequests, topOriginUri);
    }
}
