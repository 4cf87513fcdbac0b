// Stand-in for the template engine's background image loader type, set on the env.
package com.zenlafen.tasm.behavior.ui.background

interface BackgroundImageLoader
