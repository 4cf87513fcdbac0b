// Stand-in for the container framework's pipeline step (Java, so overrides may take T or T?).
package com.bytedance.ies.bullet.core.model.pipeline;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public interface IProcessor<T> {
    void process(T input, Function1<? super T, Unit> resolve, Function1<? super Throwable, Unit> reject);
}
