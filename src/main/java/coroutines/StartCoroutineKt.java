package coroutines;

import kotlin.jvm.functions.Function2;

import kotlin.jvm.internal.Intrinsics;

import intrinsics.IntrinsicsKt;

import app.core.Result;
import app.core.Unit;

/**
 * Helpers for starting coroutines.
 */
public final class StartCoroutineKt {

    /**
     * Starts a coroutine for the block with the given receiver; the result of the coroutine
     * resumes {@code completion}.
     */
    public static <R, T> void startCoroutine(
            Function2<? super R, ? super Continuation<? super T>, ? extends Object> block,
            R receiver,
            Continuation<? super T> completion) {
        Intrinsics.checkNotNullParameter(block, "<this>");
        Intrinsics.checkNotNullParameter(completion, "completion");
        IntrinsicsKt.intercepted(IntrinsicsKt.createCoroutineUnintercepted(block, receiver, completion)).resumeWith(Result.success(Unit.INSTANCE));
    }
}
