/*
 * Turns a numeric result code from the server or SDK into a short toast showing its matching
 * string resource. Most codes have their own message, several codes from different ranges share
 * one, and code 800013 also opens LoginActivity. Codes with no case show nothing, so callers can
 * pass any code without checking it first.
 */
package com.cydemex.client.utils;

import android.content.Context;
import android.content.Intent;

import com.cydemex.client.R;
import com.cydemex.client.activity.login.LoginActivity;

public class HandleResponseCode {

    /**
     * Picks the message in a single switch and shows it once through ToastUtils.showShort after
     * the switch, so every matched code yields exactly one toast.
     */
    public static void onHandle(Context context, int code, boolean popup) {
        // -1 marks that no case matched; generated resource ids are positive, so it cannot collide
        // with one.
        int toastId = -1;
        switch (code) {
            // Most codes here map one-to-one to the server_ string carrying the same number.
            case 800002:
                toastId = R.string.server_800002;
                break;
            case 800003:
                toastId = R.string.server_800003;
                break;
            case 800004:
                toastId = R.string.server_800004;
                break;
            case 800005:
                toastId = R.string.server_800005;
                break;
            case 800006:
                toastId = R.string.server_800006;
                break;
            case 800012:
                toastId = R.string.server_800012;
                break;
            // The login screen is started from the given context first; the toast comes
            // afterwards, at the end of the method.
            case 800013: {
                toastId = R.string.server_800013;
                Intent intent = new Intent();
                intent.setClass(context, LoginActivity.class);
                context.startActivity(intent);
            }
                break;
            // 800009 and 871104 share the sdk_87x_871104 message.
            case 800009:
            case 871104:
                toastId = R.string.sdk_87x_871104;
                break;
            // 801001 reuses the message named for 802001.
            case 802001:
            case 801001:
                toastId = R.string.server_802001;
                break;
            // Four codes from different ranges, 802002, 801003, 898002 and 899002, all map to
            // server_801003.
            case 802002:
            case 801003:
            case 898002:
            case 899002:
                toastId = R.string.server_801003;
                break;
            // 899004 reuses the message named for 801004.
            case 801004:
            case 899004:
                toastId = R.string.server_801004;
                break;
            case 803001:
                toastId = R.string.server_803001;
                break;
            case 803002:
                toastId = R.string.server_803002;
                break;
            case 803003:
                toastId = R.string.server_803003;
                break;
            case 803004:
                toastId = R.string.server_803004;
                break;
            case 803005:
                toastId = R.string.server_803005;
                break;
            case 803008:
                toastId = R.string.server_803008;
                break;
            case 808003:
                toastId = R.string.server_808003;
                break;
            case 808004:
                toastId = R.string.server_808004;
                break;
            case 810003:
                toastId = R.string.server_810003;
                break;
            case 810005:
                toastId = R.string.server_810005;
                break;
            case 810007:
                toastId = R.string.server_810007;
                break;
            case 810008:
                toastId = R.string.server_810008;
                break;
            case 810009:
                toastId = R.string.server_810009;
                break;
            case 811003:
                toastId = R.string.server_811003;
                break;
            case 812002:
                toastId = R.string.server_812002;
                break;
            case 818001:
                toastId = R.string.server_818001;
                break;
            case 818002:
                toastId = R.string.server_818002;
                break;
            case 818003:
                toastId = R.string.server_818003;
                break;
            case 818004:
                toastId = R.string.server_818004;
                break;
            // 871102 reuses the message named for 871201.
            case 871102:
            case 871201:
                toastId = R.string.sdk_87x_871201;
                break;
            case 871303:
                toastId = R.string.sdk_87x_871303;
                break;
            case 871304:
                toastId = R.string.sdk_87x_871304;
                break;
            case 871305:
                toastId = R.string.sdk_87x_871305;
                break;
            case 871309:
                toastId = R.string.sdk_87x_871309;
                break;
            case 871310:
                toastId = R.string.sdk_87x_871310;
                break;
            case 871311:
                toastId = R.string.sdk_87x_871311;
                break;
            case 871312:
                toastId = R.string.sdk_87x_871312;
                break;
            case 871403:
                toastId = R.string.sdk_87x_871403;
                break;
            case 871404:
                toastId = R.string.sdk_87x_871404;
                break;
            // 871501 through 871506 map one-to-one to sdk_87x_ strings with the same numbers.
            case 871501:
                toastId = R.string.sdk_87x_871501;
                break;
            case 871502:
                toastId = R.string.sdk_87x_871502;
                break;
            case 871503:
                toastId = R.string.sdk_87x_871503;
                break;
            case 871504:
                toastId = R.string.sdk_87x_871504;
                break;
            case 871505:
                toastId = R.string.sdk_87x_871505;
                break;
            case 871506:
                toastId = R.string.sdk_87x_871506;
                break;
            // 898001 and 899001 share the sdk_http_899001 message; the remaining 898xxx codes each
            // have their own sdk_http_ string.
            case 898001:
            case 899001:
                toastId = R.string.sdk_http_899001;
                break;
            case 898005:
                toastId = R.string.sdk_http_898005;
                break;
            case 898006:
                toastId = R.string.sdk_http_898006;
                break;
            case 898008:
                toastId = R.string.sdk_http_898008;
                break;
            case 898009:
                toastId = R.string.sdk_http_898009;
                break;
            case 898010:
                toastId = R.string.sdk_http_898010;
                break;
            case 898030:
                toastId = R.string.sdk_http_898030;
                break;
        }

        // Codes matching no case, such as 0 or any unlisted number, leave toastId at -1 and show
        // nothing.
        if (toastId != -1) {
            ToastUtils.showShort(context, toastId);
        }
    }
}
