// Stand-in for the template engine's route: a template URL and the data the page is rendered with.
package com.zenlafen.tasm.navigator

class LynxRoute(val templateUrl: String?, val param: Map<String, Any?>? = null)
