/*
 * Stand-in for the Xiaomi game center (sign-in, billing, exit), which no registry serves. Sign-in
 * answers a signed-in account, exit answers a confirmed exit, and pay answers unpaid (-18003)
 * unless a test's own call sets payAnswer.
 */
package com.xiaomi.gamecenter.sdk;

import android.app.Activity;

import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

import java.util.UUID;

public class MiCommplatform {
    public static final int EXIT_CONFIRMED = 10001;
    private static MiCommplatform instance;

    /** The code sign-in answers with: 0 is a signed-in account. */
    public int loginAnswer = 0;
    /** The code pay answers with: unpaid by default. */
    public int payAnswer = -18003;
    public boolean userAgreed = false;

    public static MiCommplatform getInstance() {
        if (instance == null)
            instance = new MiCommplatform();

        return instance;
    }

    public void miLogin(Activity activity, OnLoginProcessListener listener) {
        MiAccountInfo account = loginAnswer == 0
                ? new MiAccountInfo(String.valueOf(Math.abs(UUID.randomUUID().getLeastSignificantBits() % 100000000L)),
                        UUID.randomUUID().toString())
                : null;
        listener.finishLoginProcess(loginAnswer, account);
    }

    public void miUniPay(Activity activity, MiBuyInfo buyInfo, OnPayProcessListener listener) {
        listener.finishPayProcess(payAnswer);
    }

    public void miAppExit(Activity activity, OnExitListner listener) {
        listener.onExit(EXIT_CONFIRMED);
    }

    public void onUserAgreed(Activity activity) {
        userAgreed = true;
    }
}
