/*
 * Declares the load, error and perf callbacks an engine-kit page sends to a delegate, each with
 * the page instance. It also declares an image hook that answers through a handler instead of a
 * return value. Base is the empty implementation, so a delegate can extend it and override only
 * the callbacks it uses.
 */
package com.bytedance.ies.bullet.kit.lynx;

import android.content.Context;

import com.bytedance.ies.bullet.kit.lynx.export.BulletLynxError;

import org.json.JSONObject;

import javax.xml.transform.Transformer;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * Receives an engine-kit page's load callbacks and may load its images. Declared in Java because
 * implementations override onReceivedError with both a nullable and a non-null error.
 */
public interface ILynxClientDelegate {
    /**
     * The only callback here that takes the page URL as an argument.
     */
    void onPageStart(ILynxKitContainerApi instance, String url);

    void onLoadSuccess(ILynxKitContainerApi instance);

    void onFirstScreen(ILynxKitContainerApi instance);

    void onPageUpdate(ILynxKitContainerApi instance);

    void onLoadFailed(ILynxKitContainerApi instance, String errorMsg);

    void onReceivedError(ILynxKitContainerApi instance, String errorMsg);

    /**
     * Base keeps this overload and the string one empty, so a subclass has to override whichever
     * overload is actually called.
     */
    void onReceivedError(ILynxKitContainerApi instance, BulletLynxError error);

    /**
     * Both perf callbacks pass their figures as a JSONObject, which Base discards.
     */
    void onFirstLoadPerfReady(ILynxKitContainerApi instance, JSONObject perf);

    void onUpdatePerfReady(ILynxKitContainerApi instance, JSONObject perf);

    void onRuntimeReady(ILynxKitContainerApi instance);

    /** Calls handler with the loaded image, or with no image so the next loader is tried. */
    void loadImage(ILynxKitContainerApi instance, Context context, String cacheKey, String src, float width,
                   float height, Transformer transformer, Function2<Object, Throwable, Unit> handler);

    /** Ignores every callback and loads no image. */
    class Base implements ILynxClientDelegate {
        public void onPageStart(ILynxKitContainerApi instance, String url) {}

        public void onLoadSuccess(ILynxKitContainerApi instance) {}

        public void onFirstScreen(ILynxKitContainerApi instance) {}

        public void onPageUpdate(ILynxKitContainerApi instance) {}

        public void onLoadFailed(ILynxKitContainerApi instance, String errorMsg) {}

        public void onReceivedError(ILynxKitContainerApi instance, String errorMsg) {}

        public void onReceivedError(ILynxKitContainerApi instance, BulletLynxError error) {}

        public void onFirstLoadPerfReady(ILynxKitContainerApi instance, JSONObject perf) {}

        public void onUpdatePerfReady(ILynxKitContainerApi instance, JSONObject perf) {}

        public void onRuntimeReady(ILynxKitContainerApi instance) {}

        /**
         * Base ignores every argument except handler.
         */
        public void loadImage(ILynxKitContainerApi instance, Context context, String cacheKey, String src, float width,
                              float height, Transformer transformer, Function2<Object, Throwable, Unit> handler) {
            // Base answers synchronously, before returning, with no result and no error.
            handler.invoke(null, null);
        }
    }
}
