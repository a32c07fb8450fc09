/*
 * Robolectric test of the advert task against the test backend. It adds one ad to the backend and
 * starts an AdvertTask with a ThreadFinishListener. It waits for onFinish and then checks that the
 * AdvertInfo result has error code 0 and carries the added ad's URL as its first image.
 */
package cn.ellator.thmovie.film;

import cn.ellator.thmovie.film.data.AdvertInfo;
import cn.ellator.thmovie.film.task.AdvertTask;
import cn.ellator.thmovie.film.task.ThreadFinishListener;

import backend.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class BackendJobsTest {

    @Test
    public void adSyncGivesTheAdsTheBackendHolds() throws Exception {
        long now = System.currentTimeMillis();
        // The ad expires a minute after now, so it is still current when the task asks for it.
        TestRuns.backend().addAd("new.png", BackendServer.png(4, 4, 0x33cc33), "http://h5.example/new", now + 60000);
        // result[1] is set only in onFinish, and the wait below ends on it.
        final Object[] result = {null, null};   // the task's result, then whether it has finished
        // The first argument is the current time as text; the test only checks that the ad it
        // added comes back.
        new AdvertTask(String.valueOf(now), 720, new ThreadFinishListener() {
            public void onResult(Object object) {
                result[0] = object;
            }

            public void onFinish() {
                result[1] = Boolean.TRUE;
            }
        }).start();
        TestRuns.until(new TestRuns.Condition() {
            public boolean holds() {
                return result[1] != null;
            }
        });
        // Throws ClassCastException if the task reported something other than an AdvertInfo, and a
        // NullPointerException follows on the next line if onResult never ran.
        AdvertInfo info = (AdvertInfo) result[0];
        assertEquals("0", info.getHeadInfo().getErrCode());
        assertEquals("http://h5.example/new", info.getBody().getImages().get(0).getUrl());
    }
}
