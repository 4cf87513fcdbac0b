// Stand-in for the template engine's dynamic-component handler type, passed to the env at init.
package com.zenlafen.tasm

interface IDynamicHandler
