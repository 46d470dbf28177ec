/*
 * Shared singleton sequence with no elements: drop and take return the same instance for any
 * count, and iteration uses Kotlin's EmptyIterator.
 */
package sequence;

import java.util.Iterator;

import kotlin.collections.EmptyIterator;

public final class EmptySequence implements SequenceSource, DropTakeSequence {
   public static final EmptySequence INSTANCE = new EmptySequence();

   @Override
   public final SequenceSource drop(int count) {
      return INSTANCE;
   }

   @Override
   public final SequenceSource take(int count) {
      return INSTANCE;
   }

   @Override
   public final Iterator iterator() {
      return EmptyIterator.INSTANCE;
   }
}
