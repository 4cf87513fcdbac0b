// Stand-in for the container framework's view component (Java: read as getView() and as .view).
package com.bytedance.ies.bullet.ui.common.kit;

import android.net.Uri;
import android.view.View;

public interface ViewComponent<T extends View> {
    T getView();

    void onLoadUriSuccess(Uri uri);

    void onLoadUriFail(Uri uri, Throwable e);
}
