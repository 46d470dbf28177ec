/*
 * Maps a sequence lazily: each next call pulls one element from the source iterator and passes it
 * through the sequence's transformer. hasNext delegates to the source, and removal is refused.
 */
package sequence;

import java.util.Iterator;

import function.Transformer;
import marker.MappedMarker;
import transform.TransformingSequence;

public final class TransformingIterator implements Iterator, MappedMarker {
   public final Iterator source;
   public final TransformingSequence sequence;

   public TransformingIterator(TransformingSequence sequence) {
      this.sequence = sequence;
      // The source iterator is obtained once, so each TransformingIterator makes its own pass.
      this.source = ((SequenceSource) sequence.source).iterator();
   }

   @Override
   public final boolean hasNext() {
      return this.source.hasNext();
   }

   @Override
   public final Object next() {
      return ((Transformer) this.sequence.transformer).invoke(this.source.next());
   }

   @Override
   public final void remove() {
      throw new UnsupportedOperationException("Operation is not supported for read-only collection");
   }
}
