// Stand-in for the template engine's flattened UI: an element drawn into its parent, without a view of its own.
package com.zenlafen.tasm.behavior.ui

import com.zenlafen.tasm.behavior.LynxContext

open class LynxFlattenUI(val lynxContext: LynxContext?)
