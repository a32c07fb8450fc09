// Stand-in for Tencent VasSonic's SonicConfig (com.tencent.sonic.sdk): the engine's settings; the
// pass-through engine takes no options.
package com.tencent.sonic.sdk;

public class SonicConfig {

    private SonicConfig() {
    }

    public static class Builder {

        public SonicConfig build() {
            return new SonicConfig();
        }
    }
}
