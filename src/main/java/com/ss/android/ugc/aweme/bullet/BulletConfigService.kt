package com.ss.android.ugc.aweme.bullet

import com.bytedance.sdk.bdlynx.base.depend.BDLynxConfigService

/**
 * The app side's engine set-up config, registered with BdpManager by LynxServiceImpl.initLynxEnv.
 */
class BulletConfigService : BDLynxConfigService
