package cn.ellator.thmovie.film;

import cn.ellator.thmovie.film.data.AdvertInfo;
import cn.ellator.thmovie.film.data.CancelCoupon;
import cn.ellator.thmovie.film.data.CancelPay;
import cn.ellator.thmovie.film.data.CheckUpdateData;
import cn.ellator.thmovie.film.data.basic.HeadInfo;
import cn.ellator.thmovie.film.network.HttpRequest2;
import cn.ellator.thmovie.film.network.api.DyResponseListener;
import cn.ellator.thmovie.film.network.api.HttpGetApi;
import cn.ellator.thmovie.film.network.msg.LeadPageMsg;
import cn.ellator.thmovie.film.network.msg.ResponseBaseMsg;
import cn.ellator.thmovie.film.task.AdvertTask;
import cn.ellator.thmovie.film.task.BaseTask;
import cn.ellator.thmovie.film.task.CancelCouponTask;
import cn.ellator.thmovie.film.task.CancelPayTask;
import cn.ellator.thmovie.film.task.CheckUpdateTask;
import cn.ellator.thmovie.film.task.HeadInfoTask;
import cn.ellator.thmovie.film.task.ThreadFinishListener;
import cn.ellator.thmovie.film.task.VerifyTask;
import cn.ellator.thmovie.film.util.RequestHelper;
import cn.ellator.thmovie.film.util.StringUtils;

import backend.BackendServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xutils.common.Callback;

import java.io.File;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BackendJobsTest {

    private BackendServer backend;

    @Before
    public void startBackend() throws Exception {
        backend = TestRuns.backend();
    }

    private static final class Listener implements ThreadFinishListener {
        Object result;
        boolean finished;

        public void onResult(Object object) {
            result = object;
        }

        public void onFinish() {
            finished = true;
        }

        Object await() {
            TestRuns.until(new TestRuns.Condition() {
                public boolean holds() {
                    return finished;
                }
            });
            return result;
        }
    }

    private static String sign(String orderNo, String owner) {
        return StringUtils.digest(orderNo + owner + HttpRequest2.SIGN_KEY).toUpperCase();
    }

    @Test
    public void startPageListsTheImagesTheBackendHolds() {
        backend.addStartImage("start1.png", BackendServer.png(4, 4, 0x3366cc), "http://h5.example/start");
        final ResponseBaseMsg[] reply = {null};
        final int[] code = {Integer.MIN_VALUE};
        HttpGetApi.requestGet(1, HttpRequest2.CINEMA_START_URL_TYPE1, LeadPageMsg.class, new DyResponseListener() {
            public void onResponse(int requestId, int c, ResponseBaseMsg msg, String text) {
                code[0] = c;
                reply[0] = msg;
            }
        });
        TestRuns.until(new TestRuns.Condition() {
            public boolean holds() {
                return code[0] != Integer.MIN_VALUE;
            }
        });
        assertEquals(0, code[0]);
        LeadPageMsg.DataBean last = null;
        for (LeadPageMsg.DataBean bean : ((LeadPageMsg) reply[0]).getData()) {
            last = bean;
        }
        assertEquals(backend.imageUrl("start1.png"), last.getImg());
    }

    @Test
    public void cancelOrderCancelsAHeldOrderAndRefusesAnUnknownOne() {
        backend.addOrder("A100", "u1", "13800000000", "0", 30f, BackendServer.OPEN);
        Listener listener = new Listener();
        new HeadInfoTask("A100", "0", "u1", listener).start();
        assertEquals("0", ((HeadInfo) listener.await()).getHeadInfo().getErrCode());
        assertEquals(BackendServer.CANCELLED, backend.orderState("A100"));

        Listener unknown = new Listener();
        new HeadInfoTask("NO-SUCH", "0", "u1", unknown).start();
        assertNotEquals("0", ((HeadInfo) unknown.await()).getHeadInfo().getErrCode());
    }

    @Test
    public void discountTicketPayIsCancelled() {
        backend.addOrder("B200", "u2", "13900000000", "0", 20f, BackendServer.OPEN);
        Listener listener = new Listener();
        new VerifyTask("B200", "13900000000", sign("B200", "13900000000"), listener).start();
        assertEquals("0", ((HeadInfo) listener.await()).getHeadInfo().getErrCode());
        assertEquals(BackendServer.CANCELLED, backend.orderState("B200"));
    }

    @Test
    public void couponTicketPayIsCancelled() {
        backend.addOrder("C300", "u3", "13700000000", "0", 25.5f, BackendServer.OPEN);
        Listener listener = new Listener();
        new CancelCouponTask("C300", "u3", sign("C300", "u3"), listener).start();
        CancelCoupon reply = (CancelCoupon) listener.await();
        assertEquals("0", reply.getHeadInfo().getErrCode());
        assertEquals("C300", reply.getBody().orderNo);
        assertEquals(BackendServer.CANCELLED, backend.orderState("C300"));
    }

    @Test
    public void cmccPayIsCancelledButABadSignIsRefused() {
        backend.addOrder("D400", "u4", "13600000000", "0", 40f, BackendServer.OPEN);
        Listener forged = new Listener();
        new CancelPayTask("D400", "13600000000", "FORGED", forged).start();
        assertNotEquals("0", ((CancelPay) forged.await()).getHeadInfo().getErrCode());
        assertEquals(BackendServer.OPEN, backend.orderState("D400"));

        Listener listener = new Listener();
        new CancelPayTask("D400", "13600000000", sign("D400", "13600000000"), listener).start();
        assertEquals("0", ((CancelPay) listener.await()).getHeadInfo().getErrCode());
        assertEquals(BackendServer.CANCELLED, backend.orderState("D400"));
    }

    @Test
    public void adSyncGivesTheAdsNewerThanTheSyncTime() {
        long now = System.currentTimeMillis();
        backend.addAd("old.png", BackendServer.png(4, 4, 0xcc3333), "http://h5.example/old", now - 60000);
        backend.addAd("new.png", BackendServer.png(4, 4, 0x33cc33), "http://h5.example/new", now + 60000);
        Listener listener = new Listener();
        new AdvertTask(String.valueOf(now), 720, listener).start();
        AdvertInfo info = (AdvertInfo) listener.await();
        assertEquals("0", info.getHeadInfo().getErrCode());
        assertEquals(1, info.getBody().getImages().size());
        assertEquals("http://h5.example/new", info.getBody().getImages().get(0).getUrl());
    }

    @Test
    public void updateCheckOffersANewerVersionOnly() {
        backend.setVersion(5, "2.0", false, "fixes", new byte[]{1, 2, 3});
        Listener newer = new Listener();
        new CheckUpdateTask("{\"verCode\":4}", newer).start();
        CheckUpdateData data = (CheckUpdateData) newer.await();
        assertEquals("0", data.getHeadInfo().getErrCode());
        assertEquals("2.0", data.getBody().getVerName());
        assertTrue(data.getBody().getSofewareUrl().endsWith(".apk"));

        Listener same = new Listener();
        new CheckUpdateTask("{\"verCode\":5}", same).start();
        assertNotEquals("0", ((CheckUpdateData) same.await()).getHeadInfo().getErrCode());
    }

    @Test
    public void xutilsPostAndDownloadReachTheBackend() throws Exception {
        backend.setVersion(6, "2.1", false, "more", new byte[]{9, 8, 7, 6});
        final String[] skin = {null};
        RequestHelper.post(HttpRequest2.SKIN_URL, null, new Callback.CommonCallback<String>() {
            public void onSuccess(String result) { skin[0] = result; }
            public void onError(Throwable ex, boolean isOnCallback) { skin[0] = "error " + ex; }
            public void onCancelled(CancelledException cex) { }
            public void onFinished() { }
        });
        TestRuns.until(new TestRuns.Condition() {
            public boolean holds() {
                return skin[0] != null;
            }
        });
        assertTrue(skin[0], skin[0].contains("\"android\""));

        final File apk = File.createTempFile("update", ".apk");
        final File[] saved = {null};
        RequestHelper.download(backend.baseUrl() + "/apk/2.1.apk", apk.getPath(), new Callback.CommonCallback<File>() {
            public void onSuccess(File result) { saved[0] = result; }
            public void onError(Throwable ex, boolean isOnCallback) { throw new AssertionError(ex); }
            public void onCancelled(CancelledException cex) { }
            public void onFinished() { }
        });
        TestRuns.until(new TestRuns.Condition() {
            public boolean holds() {
                return saved[0] != null;
            }
        });
        assertArrayEquals(new byte[]{9, 8, 7, 6}, java.nio.file.Files.readAllBytes(saved[0].toPath()));
    }
}
