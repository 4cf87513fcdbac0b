// Stand-in for the engine kit's behaviour bundle (Java: overrides return List<*>?, List<Behavior>, List<Behavior?>?).
package com.bytedance.ies.bullet.kit.lynx.platform;

import java.util.List;

public interface ILynxBehaviorBundle {
    List<?> createBehaviors();
}
