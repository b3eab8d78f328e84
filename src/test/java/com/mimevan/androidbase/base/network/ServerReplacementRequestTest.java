/*
 * Signs a phone in against the in-process server replacement, then checks that the coupon list key
 * yields at least two CouponsEntity objects and that a token the server never issued yields a 401
 * error.
 */
package com.mimevan.androidbase.base.network;

import com.mimevan.androidbase.base.entity.HttpErrorInfo;
import com.mimevan.androidbase.core.request.BaseRequester;
import com.mimevan.androidbase.util.PreferenceUtil;
import com.mimevan.print.JobTestSupport;
import com.mimevan.print.entity.CouponsEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.TreeMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The request layer against the server replacement: a list key, and a session that the server no longer knows. */
@RunWith(RobolectricTestRunner.class)
public class ServerReplacementRequestTest {

    private Object data;
    private HttpErrorInfo error;

    /**
     * Callbacks only store results in the fields the looper waits poll; nothing resets them
     * between the two requests.
     */
    private final BaseRequester requester = new BaseRequester() {
        public void onResponsFailed(int requestcode, HttpErrorInfo e) { error = e; }
        public void onResponsFinished(int requestcode) { }
        public void onResponsSuccess(int requestcode, Object d) { data = d; }
    };

    @Test
    public void listKeyThenExpiredSession() throws Exception {
        JobTestSupport.signIn("13100000001");
        RequestManager.getInstance().requestByConfigKey(requester, 1, "优惠券列表", new TreeMap(), null);
        JobTestSupport.idleUntil(() -> data != null || error != null);
        List<?> coupons = (List<?>) data;
        assertTrue(coupons.size() >= 2);
        assertTrue(coupons.get(0) instanceof CouponsEntity);

        // Replacing the stored token makes the next request carry a session the server does not
        // know.
        PreferenceUtil.putString("token", "unknown-token");
        RequestManager.getInstance().requestByConfigKey(requester, 2, "余额", new TreeMap(), null);
        // This wait looks at error alone because data still holds the coupon list from the first
        // request.
        JobTestSupport.idleUntil(() -> error != null);
        assertEquals("401", error.getCode());
    }
}
