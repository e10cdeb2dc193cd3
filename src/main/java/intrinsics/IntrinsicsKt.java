package intrinsics;

import app.core.ResultKt;
import app.core.Unit;
import coroutines.Continuation;
import coroutines.CoroutineContext;
import kotlin.jvm.functions.Function2;

/**
 * Creates coroutines from plain blocks.
 */
public final class IntrinsicsKt {

    private IntrinsicsKt() {
    }

    /**
     * A continuation that, once resumed, runs block with receiver and completion, then resumes
     * completion with what block returned or threw, unless block suspended.
     */
    public static <R, T> Continuation<Unit> createCoroutineUnintercepted(
            final Function2<? super R, ? super Continuation<? super T>, ?> block,
            final R receiver,
            final Continuation<? super T> completion) {
        return new Continuation<Unit>() {
            @Override
            public CoroutineContext getContext() {
                return completion.getContext();
            }

            @Override
            public void resumeWith(Object value) {
                Object outcome;
                try {
                    ResultKt.throwOnFailure(value);
                    outcome = block.invoke(receiver, completion);
                    if (outcome == kotlin.coroutines.intrinsics.IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
                        return;
                    }
                } catch (Throwable e) {
                    outcome = ResultKt.createFailure(e);
                }
                completion.resumeWith(outcome);
            }
        };
    }

    /**
     * The continuation as it is: these contexts carry no interceptor, so it resumes on the
     * caller's thread.
     */
    public static <T> Continuation<T> intercepted(Continuation<T> continuation) {
        return continuation;
    }
}
