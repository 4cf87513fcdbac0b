// Stand-in for the engine set-up's config service interface, which the host app registers.
package com.bytedance.sdk.bdlynx.base.depend

interface BDLynxConfigService
