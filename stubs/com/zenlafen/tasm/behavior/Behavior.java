// Stand-in for the template engine's behaviour: a named element kind that makes its UI, flattened UI
// or shadow node. Declared in Java because subclasses override with both nullable and non-null types.
package com.zenlafen.tasm.behavior;

import com.zenlafen.tasm.behavior.shadow.ShadowNode;
import com.zenlafen.tasm.behavior.ui.LynxFlattenUI;
import com.zenlafen.tasm.behavior.ui.LynxUI;

public abstract class Behavior {
  private final String mName;

  public Behavior(String name) {
    this(name, false);
  }

  public Behavior(String name, boolean flatten) {
    mName = name;
  }

  public String getName() {
    return mName;
  }

  /** A behaviour that has no UI of its own (only a shadow node) cannot make one. */
  public LynxUI<?> createUI(LynxContext context) {
    throw new UnsupportedOperationException("behavior " + mName + " has no UI");
  }

  /** Null when the behaviour has no flattened form. */
  public LynxFlattenUI createFlattenUI(LynxContext context) {
    return null;
  }

  /** Null when the behaviour lays out with the default node. */
  public ShadowNode createShadowNode() {
    return null;
  }
}
