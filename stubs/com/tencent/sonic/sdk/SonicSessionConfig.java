// Stand-in for Tencent VasSonic's SonicSessionConfig (com.tencent.sonic.sdk): the pass-through
// session takes no options.
package com.tencent.sonic.sdk;

public class SonicSessionConfig {

    private SonicSessionConfig() {
    }

    public static class Builder {

        public SonicSessionConfig build() {
            return new SonicSessionConfig();
        }
    }
}
