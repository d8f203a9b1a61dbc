package com.evernote.util;

public interface ValueTasks {

  /**
   * Runs the runnable after delay milliseconds; with cancelExisting, one scheduled before under
   * the same delay id (or the same runnable) is dropped first.
   */
  void schedule(ValueRunnable<?> runnable, long delay, boolean cancelExisting);

  public static abstract class ValueRunnable<T> implements Runnable {
    /**
     * Integer.MIN_VALUE marks no delay, so a real delay of that value would read as none.
     */
    private int delay = Integer.MIN_VALUE;
    private T value;

    public ValueRunnable(int delayMillis, T value) {
      this.delay = delayMillis;
      this.value = value;
    }

    public T getValue(){
      return value;
    }



    public int getDelay(){
      return delay;
    }

    public boolean hasValue() {
      // A null value counts as none, so null cannot be told apart from a missing value.
      return value != null;
    }

    public boolean hasDelay() {
      return delay != Integer.MIN_VALUE;
    }
    
    
  }
  
}
