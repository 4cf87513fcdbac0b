// Stand-in for the template engine's native module base type (modules are registered by class).
package com.zenlafen.jsbridge

abstract class LynxModule
