// Stand-in for AnyThink's base of native adapters (they hand over their ads when they load).
package com.secmtp.sdk.nativead.unitgroup.api;

import com.secmtp.sdk.core.api.ATBaseAdAdapter;

public abstract class CustomNativeAdapter extends ATBaseAdAdapter {
}
