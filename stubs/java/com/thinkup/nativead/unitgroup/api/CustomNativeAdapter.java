// Stand-in for TopOn's (ThinkUp) base of native adapters (they hand over their ads when they load).
package com.thinkup.nativead.unitgroup.api;

import com.thinkup.core.api.TUBaseAdAdapter;

public abstract class CustomNativeAdapter extends TUBaseAdAdapter {
}
