package com.ibm.redback.rbtools;

/**
 * Callback interface for the Timer class: TimerTick() is called by the Timer
 * each time it fires.
 */
public interface TimerClient {
  
  /**
   * Called on the timer's own thread, outside its lock, with the Timer that fired.
   */
  public abstract void TimerTick(Timer timer);

}
