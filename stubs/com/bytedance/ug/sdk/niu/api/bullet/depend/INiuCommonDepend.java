// Stand-in for the SDK's common host depend (app and device facts). Java, because callers read it both
// as properties (deviceId) and as getters (getDeviceId()). Only getApplication() must be implemented;
// the rest have plain defaults.
package com.bytedance.ug.sdk.niu.api.bullet.depend;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;

public interface INiuCommonDepend {
    Application getApplication();

    default String getDeviceId() {
        return "";
    }

    default String getAppId() {
        return "";
    }

    default String getAppName() {
        return "";
    }

    default String getVersionName() {
        return "";
    }

    default String getUpdateVersionCode() {
        return "";
    }

    default String getChannel() {
        return "";
    }

    /** Business name the monitor reports under. */
    default String getMonitorBiz() {
        return "";
    }

    default String getRegionCode() {
        return "";
    }

    default String getCurrentLocale() {
        return java.util.Locale.getDefault().toString();
    }

    default String getAppLanguage() {
        return java.util.Locale.getDefault().getLanguage();
    }

    default String getAppTheme() {
        return "";
    }

    /** Screen width in px. */
    default int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /** Screen height in px. */
    default int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /** Status bar height in px from the system dimension, 0 when there is none. */
    default int getStatusBarHeight() {
        Application app = getApplication();
        Resources res = app != null ? app.getResources() : Resources.getSystem();
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }
}
