package cn.ellator.thmovie.film.host;

import cn.ellator.thmovie.film.MyAppApplication;
import cn.ellator.thmovie.film.TestRuns;

import java.io.IOException;

/**
 * Host setting: the app's own Application, created by Robolectric after the backend stand-in has
 * started with the host setting, so that no request of the app ever leaves for an address the
 * code names.
 */
public class HostApplication extends MyAppApplication {

    @Override
    public void onCreate() {
        try {
            TestRuns.backend();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
