/**
 * A stack of ints fixed at 10 slots whatever argument is given. push on a full stack prints a
 * message and drops the value, and pop on an empty stack prints a message and returns -10.
 */
public final class IntStack {
   private int capacity = 10;
   private int[] items;
   public int top = -1;

   public IntStack(int initialCapacity) {
      this.items = new int[this.capacity];
   }

   public final void push(int value) {
      if (this.top >= this.capacity - 1) {
         System.out.println("堆栈已满");
      } else {
         ++this.top;
         this.items[this.top] = value;
      }
   }

   public final int pop() {
      if (this.top < 0) {
         System.out.println("堆栈已空");
         return -10;
      } else {
         int value = this.items[this.top];
         --this.top;
         return value;
      }
   }
}
