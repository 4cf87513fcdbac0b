/*
 * Gives the Lynx kit three Rifle delegates, each built from a ContextProviderFactory: a client
 * delegate, a behavior bundle and an instance lifecycle delegate. The client delegate passes each
 * callback on to the business holder's outLynxClientDelegate when there is one. It reports
 * first-load perf, page start, first screen and structured errors to the monitor functions. The
 * behavior bundle registers five built-in tags, then adds behaviors from an optional
 * ILynxBehaviorProvider and from the xelement provider, which is loaded by reflection. The
 * lifecycle delegate holds the launched instance weakly and reports a removal only when it comes
 * with a throwable.
 */
package com.bytedance.ies.android.rifle.initializer

import android.content.Context
import android.net.Uri
import com.bytedance.ies.android.rifle.container.IRifleBusinessHolder
import com.bytedance.ies.android.rifle.initializer.depend.business.ILynxBehaviorProvider
import com.bytedance.ies.android.rifle.monitor.onMonitorInstanceRemoved
import com.bytedance.ies.android.rifle.monitor.onMonitorLynxFirstLoadPerfReady
import com.bytedance.ies.android.rifle.monitor.onMonitorLynxFirstScreen
import com.bytedance.ies.android.rifle.monitor.onMonitorLynxLoadStart
import com.bytedance.ies.android.rifle.monitor.onMonitorLynxReceivedError
import com.bytedance.ies.android.rifle.xelement.RifleXElementProviderLoader
import com.bytedance.ies.bullet.core.kit.IKitInstanceApi
import com.bytedance.ies.bullet.core.kit.IKitInstanceApiLifecycleDelegate
import com.bytedance.ies.bullet.core.model.context.ContextProviderFactory
import com.bytedance.ies.bullet.kit.lynx.ILynxClientDelegate
import com.bytedance.ies.bullet.kit.lynx.ILynxKitContainerApi
import com.bytedance.ies.bullet.kit.lynx.ILynxKitDelegatesProvider
import com.bytedance.ies.bullet.kit.lynx.export.BulletLynxError
import com.bytedance.ies.bullet.kit.lynx.platform.ILynxBehaviorBundle
import com.zenlafen.tasm.behavior.Behavior
import com.zenlafen.tasm.behavior.LynxContext
import com.zenlafen.tasm.behavior.shadow.ShadowNode
import com.zenlafen.tasm.behavior.ui.LynxFlattenUI
import com.zenlafen.tasm.behavior.ui.LynxUI
import com.zenlafen.tasm.behavior.ui.view.UIView
import com.zenlafen.tasm.ui.image.FlattenUIImage
import com.zenlafen.tasm.ui.image.FrescoInlineImageShadowNode
import com.zenlafen.tasm.ui.image.UIFilterImage
import com.zenlafen.tasm.ui.image.UIImage
import org.json.JSONObject
import java.lang.ref.WeakReference
import javax.xml.transform.Transformer

class RifleLynxKitDelegatesProvider : ILynxKitDelegatesProvider {
    override fun createClientDelegate(providerFactory: ContextProviderFactory): ILynxClientDelegate {
        // The holder may be null, and then the client delegate only does monitoring.
        val businessHolder = providerFactory.provideInstance(IRifleBusinessHolder::class.java)
        return RifleLynxClientDelegate(
            delegate = businessHolder?.outLynxClientDelegate,
            factory = providerFactory
        )
    }

    override fun createLynxBehaviorBundle(providerFactory: ContextProviderFactory): ILynxBehaviorBundle {
        return RifleLynxBehaviorBundle(providerFactory)
    }

    private class RifleLynxBehaviorBundle(private val factory: ContextProviderFactory) : ILynxBehaviorBundle {
        override fun createBehaviors(): List<Behavior> {
            val behaviors: MutableList<Behavior> = mutableListOf()
            // "image" is the only built-in behavior created with flatten true, so it can also
            // yield a FlattenUIImage as well as a UIImage.
            behaviors.add(RifleImageBehavior("image", true))
            behaviors.add(RifleFilterImageBehavior("filter-image"))
            behaviors.add(RifleInlineImageBehavior("inline-image"))
            behaviors.add(RifleBlurViewBehavior("blur-view"))
            behaviors.add(RifleXBlurViewBehavior("x-blur-view"))
            // Behaviors are added in this order: built-ins, then business behaviors, then
            // x-element behaviors. Names are not checked, so a behavior that reuses a built-in tag
            // name is added next to it, not in its place.
            val behaviorProvider = factory.provideInstance(ILynxBehaviorProvider::class.java)
            val biz = behaviorProvider?.createBehaviors(factory)
            if (!biz.isNullOrEmpty()) {
                // Entries that are not Behavior instances are dropped without notice.
                behaviors.addAll(biz.filterIsInstance<Behavior>())
            }

            // This is null when the provider class cannot be loaded, and then the step adds
            // nothing.
            val xElementProvider = RifleXElementProviderLoader.getXElementProvider()
            val xEl = xElementProvider?.createBehaviors()
            if (!xEl.isNullOrEmpty()) {
                behaviors.addAll(xEl.filterIsInstance<Behavior>())
            }
            return behaviors
        }

        private class RifleImageBehavior(name: String, flatten: Boolean) : Behavior(name, flatten) {
            override fun createUI(context: LynxContext?): LynxUI<*> {
                return UIImage(context)
            }

            override fun createFlattenUI(context: LynxContext?): LynxFlattenUI? {
                return FlattenUIImage(context)
            }
        }

        private class RifleFilterImageBehavior(name: String) : Behavior(name) {
            override fun createUI(context: LynxContext?): LynxUI<*> {
                return UIFilterImage(context)
            }
        }

        private class RifleInlineImageBehavior(name: String) : Behavior(name) {
            /**
             * inline-image gives only a shadow node here and no UI of its own.
             */
            override fun createShadowNode(): ShadowNode {
                return FrescoInlineImageShadowNode()
            }
        }

        private class RifleBlurViewBehavior(name: String) : Behavior(name) {
            /**
             * Both blur-view and x-blur-view map to a plain UIView, and these classes add no blur.
             */
            override fun createUI(context: LynxContext): LynxUI<*> {
                return UIView(context)
            }
        }

        private class RifleXBlurViewBehavior(name: String) : Behavior(name) {
            override fun createUI(context: LynxContext): LynxUI<*> {
                return UIView(context)
            }
        }
    }

    override fun createInstanceLifecycleDelegate(providerFactory: ContextProviderFactory): IKitInstanceApiLifecycleDelegate {
        return RifleInstanceLifecycleDelegate(providerFactory)
    }

    private class RifleInstanceLifecycleDelegate(private val factory: ContextProviderFactory) : IKitInstanceApiLifecycleDelegate {

        /**
         * The reference is weak so this delegate does not keep the launched instance reachable.
         */
        private var instanceRef: WeakReference<IKitInstanceApi>? = null
        override fun onInstanceLaunched(instance: IKitInstanceApi) {
            instanceRef = WeakReference(instance)
        }

        override fun onInstanceRemoved(instance: IKitInstanceApi, throwable: Throwable?) {
            // clear() drops the referent, but the WeakReference object itself stays set.
            instanceRef?.clear()

            // A normal removal, with a null throwable, is not monitored.
            if (throwable != null) {
                onMonitorInstanceRemoved(
                    factory,
                    throwable
                )
            }
        }

        override fun onInstanceUrlLoaded(instance: IKitInstanceApi, input: Uri) {
            // no-op
        }
    }

    private class RifleLynxClientDelegate(
        private val delegate: ILynxClientDelegate?,
        private val factory: ContextProviderFactory
    ) :
        ILynxClientDelegate {

        /**
         * The outer delegate gets the callback first, so if it throws, the monitor call is
         * skipped.
         */
        override fun onFirstLoadPerfReady(instance: ILynxKitContainerApi, pref: JSONObject?) {
            delegate?.onFirstLoadPerfReady(instance, pref)
            onMonitorLynxFirstLoadPerfReady(factory, instance, pref)
        }

        override fun onLoadFailed(instance: ILynxKitContainerApi, errorMsg: String?) {
            delegate?.onLoadFailed(instance, errorMsg)
        }

        override fun onLoadSuccess(instance: ILynxKitContainerApi) {
            delegate?.onLoadSuccess(instance)
        }

        override fun onPageStart(instance: ILynxKitContainerApi, url: String?) {
            delegate?.onPageStart(instance, url)
            onMonitorLynxLoadStart(factory)
        }

        override fun onPageUpdate(instance: ILynxKitContainerApi) {
            delegate?.onPageUpdate(instance)
        }

        override fun onReceivedError(instance: ILynxKitContainerApi, errorMsg: String?) {
            delegate?.onReceivedError(instance, errorMsg)
        }

        /**
         * Unlike the String overload, this one does not pass the error on to the delegate and only
         * reports it to the monitor. A null error is ignored.
         */
        override fun onReceivedError(instance: ILynxKitContainerApi, error: BulletLynxError?) {
            error?.let {
                onMonitorLynxReceivedError(
                    factory,
                    error.errorCode,
                    error.msg
                )
            }
        }

        override fun onUpdatePerfReady(instance: ILynxKitContainerApi, pref: JSONObject?) {
            // Returns Unit whether or not there is a delegate.
            return delegate?.onUpdatePerfReady(instance, pref) ?: Unit
        }

        override fun onFirstScreen(instance: ILynxKitContainerApi) {
            delegate?.onFirstScreen(instance)
            onMonitorLynxFirstScreen(factory, instance)
        }

        /**
         * Nothing loads here, and the handler is never called.
         */
        override fun loadImage(
            instance: ILynxKitContainerApi,
            context: Context,
            cacheKey: String?,
            src: String?,
            width: Float,
            height: Float,
            transformer: Transformer?,
            handler: (Any?, Throwable?) -> Unit
        ) {
            // no-op
        }

        override fun onRuntimeReady(instance: ILynxKitContainerApi) {
            // no-op
        }
    }
}
