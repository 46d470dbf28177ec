/*
 * Abstract callable that takes a value and a Continuation and returns a CoroutineSingletons value.
 */
package sequence;

import coroutine.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;

public abstract class SuspendFunction {
   public abstract CoroutineSingletons invoke(Object value, Continuation continuation);
}
