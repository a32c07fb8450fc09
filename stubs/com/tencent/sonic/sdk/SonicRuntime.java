// Stand-in for Tencent VasSonic's SonicRuntime (com.tencent.sonic.sdk): what the app hands the engine
// about itself. The pass-through engine asks it nothing.
package com.tencent.sonic.sdk;

import android.content.Context;

public class SonicRuntime {

    public SonicRuntime(Context context) {
    }
}
