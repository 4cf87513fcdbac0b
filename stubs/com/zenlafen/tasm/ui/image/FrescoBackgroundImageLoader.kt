// Stand-in for the template engine's Fresco-based background image loader type.
package com.zenlafen.tasm.ui.image

import com.zenlafen.tasm.behavior.ui.background.BackgroundImageLoader

open class FrescoBackgroundImageLoader : BackgroundImageLoader
