/*
 * Read-only, random-access list over an array of DataBytes options, with an int table stored
 * alongside; size and element access go straight to the array.
 */
package stream;

import java.util.RandomAccess;

public final class OptionList extends kotlin.collections.e implements RandomAccess {
   public final DataBytes[] options;
   public final int[] table;

   @Override
   public final int getSize() {
      return this.options.length;
   }

   @Override
   public final boolean contains(Object value) {
      // Values that are not DataBytes give false or -1 without a search; the same check guards
      // indexOf and lastIndexOf.
      return value instanceof DataBytes ? super.contains((DataBytes) value) : false;
   }

   @Override
   public final int indexOf(Object value) {
      return value instanceof DataBytes ? super.indexOf((DataBytes) value) : -1;
   }

   @Override
   public final Object get(int index) {
      return this.options[index];
   }

   @Override
   public final int lastIndexOf(Object value) {
      return value instanceof DataBytes ? super.lastIndexOf((DataBytes) value) : -1;
   }

   public OptionList(DataBytes[] options, int[] table) {
      super(0);
      this.options = options;
      this.table = table;
   }
}
