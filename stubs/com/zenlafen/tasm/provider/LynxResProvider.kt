// Stand-in for the template engine's resource provider type, set on the env.
package com.zenlafen.tasm.provider

interface LynxResProvider
