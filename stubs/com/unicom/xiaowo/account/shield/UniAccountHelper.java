// Stand-in for the unicom carrier's sign-in SDK, which is not rebuilt here: it issues a fresh access
// code and masked number per pre-login and gives a token once for each code that it issued.
package com.unicom.xiaowo.account.shield;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashSet;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

public class UniAccountHelper {
    private static final UniAccountHelper INSTANCE = new UniAccountHelper();

    private final Set<String> issuedCodes = new HashSet<>();
    private final Random random = new Random();
    private boolean initialised;

    public static UniAccountHelper getInstance() {
        return INSTANCE;
    }

    public void init(Context context, String appId, String appKey) {
        initialised = !TextUtils.isEmpty(appId) && !TextUtils.isEmpty(appKey);
    }

    public void setTimeout(int connectTimeout, int readTimeout, int totalTimeout) {
        // Answers come at once, so there is nothing to time out.
    }

    public void getLoginPhone(Context context, ResultListener listener) {
        if (!initialised) {
            listener.onResult("{\"resultCode\":\"1\",\"resultMsg\":\"app not initialised\"}");
            return;
        }
        String accessCode = UUID.randomUUID().toString();
        issuedCodes.add(accessCode);
        String mobile = "186****" + String.format("%04d", random.nextInt(10000));
        listener.onResult("{\"resultCode\":\"0\",\"resultMsg\":\"\",\"resultData\":{\"accessCode\":\""
                + accessCode + "\",\"mobile\":\"" + mobile + "\"}}");
    }

    public void getLoginToken(Context context, String accessCode, ResultListener listener) {
        // A code gives one token: it is removed as it is used.
        if (issuedCodes.remove(accessCode)) {
            listener.onResult("{\"resultCode\":0,\"resultMsg\":\"\",\"resultData\":{\"access_token\":\""
                    + UUID.randomUUID() + "\"}}");
        } else {
            listener.onResult("{\"resultCode\":1,\"resultMsg\":\"unknown or used access code\"}");
        }
    }
}
