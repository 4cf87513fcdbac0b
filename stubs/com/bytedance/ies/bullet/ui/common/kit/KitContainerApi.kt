// Stand-in for the container framework's record of a live kit instance and the activity hosting it.
package com.bytedance.ies.bullet.ui.common.kit

import com.bytedance.ies.bullet.core.kit.IKitInstanceApi
import com.bytedance.ies.bullet.ui.common.container.BulletActivityWrapper

class KitContainerApi(val instance: IKitInstanceApi, val activityWrapper: BulletActivityWrapper?) : IKitInstanceApi by instance
