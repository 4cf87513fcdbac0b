// Stand-in for the SDK's dialog queue properties; a popup request reports its priority by name.
package com.bytedance.ug.sdk.niu.api.dialog

class DialogProperty {
    enum class Priority {
        Default
    }
}
