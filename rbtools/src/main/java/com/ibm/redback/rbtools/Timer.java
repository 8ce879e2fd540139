package com.ibm.redback.rbtools;

/**
 * General purpose pausable timer.  This is a daemon thread that periodically
 * informs its TimerClient via TimerTick().
 *
 * Usage:
 *   Just call the constructor, this fires up a Timer.  Then either stopTimer() to 
 *   start it in a suspended state or startTimer() to activate it.  To toggle use stopTimer() 
 *   && startTimer().
 */
public class Timer extends Thread {

	/** Internal timer counter */
	private static int tCount = 0 ;
	/** Return a Timer Counter value, synchronized to make it MT-safe */
	private static synchronized int getNextTimerNumber() { return tCount++ ; }

	/*---------------------------------------------------------------------
    Private storage
    ---------------------------------------------------------------------*/
    /** interval between firing (msec) */
    private long interval ;
    
    /** terminate this timer cleanly */
    private boolean terminated   = false ;
    /** true if the timer is "off" */
    private boolean threadSuspended ;
    /** the client associated with this timer, informed when a timer triggers */
    private TimerClient client ;
    /** local timer start */
    private long start ;
    /** the pause time so we can restart the timer */
    private long pause ;

    /*---------------------------------------------------------------------
    Timer Methods
    ---------------------------------------------------------------------*/
    /*
     * Note:  The timer interval is in millisecs.
     */
    public Timer(TimerClient client, long interval) {
        this(client, interval, true);
    }
    
    public Timer(TimerClient client, long interval, boolean startRunning) {
        // Threads are named Timer_0, Timer_1 and so on, from a counter shared by all timers.
        super("Timer_"+getNextTimerNumber()) ;
        // As a daemon, the timer does not keep the JVM alive.
        setDaemon(true) ;
        if (client == null) throw new IllegalArgumentException("Timer - missing client!") ;
        if (interval <= 0) throw new IllegalArgumentException("Timer - invalid interval!") ;
        this.client = client ;
        this.interval = interval ;
        // The first wait lasts one full interval.
        this.pause = this.interval ;
        // When startRunning is true the timer starts running; the two-argument constructor always
        // passes true.
        this.threadSuspended = !startRunning ;
        start() ;
    }

    /** terminate() -- terminates the timer thread */
    public synchronized void terminate() {
        // Marking the timer suspended stops any tick that is in flight; notifyAll wakes a run loop
        // parked in wait().
        stopTimer();
        terminated = true ;
        notifyAll() ;
    }

    /** isSuspended() -- true if the timer is currently suspended */
    public synchronized boolean isSuspended() {
        return threadSuspended ;
    }
    
    /** startTimer() -- start the timer if it is not running */
    public synchronized void startTimer() {
        if (!threadSuspended) return ;
        // Elapsed time is measured again from now, so time spent suspended does not count.
        this.start = System.currentTimeMillis() ;
        this.threadSuspended = false ;
        notifyAll() ;
    }
    
    /** stopTimer() -- stop the timer if it is not stopped */
    public synchronized void stopTimer() {
        // There is no notify here. The run loop sees the flag when it next wakes.
        this.threadSuspended = true ;
    }

    /** startTimerWithTick() -- start the timer if it is not running, but tick once */
    public synchronized void startTimerWithTick() {
        if (!threadSuspended) return ;
        // The start time is left unchanged. For example, with a 1000 ms interval and a start 5000
        // ms old, the elapsed time already exceeds the interval, so the timer ticks almost at
        // once.
        this.pause = 1 ;
        this.threadSuspended = false ;
        notifyAll() ;
    }

    /** run() -- here is where we actually do the work.  This thread:
     * (1) waits for either the prescribed time to go off, or be awakened
     * (2) resume timing, or
     * (3) terminate if it is being asked to do that
     */
    public void run() {
        start = System.currentTimeMillis() ;
        while (!terminated) { // true forever, unless awoken or terminated
            try {
                synchronized(this) { // lock 'this' timer
                    wait(pause) ; // wait until the prescribed time has elapsed
                    while (threadSuspended && !terminated) { // suspend?...
                        wait() ; // ... yes!
                    }
                    if (terminated) return ; // terminated while we are asleep
                }
                // An early wake-up shortens the next wait. Example: with interval 1000, pause 1000
                // and a wake after 300 ms, the next wait is 700 ms.
                long elapse = System.currentTimeMillis() - start ;
                if (elapse < interval) {
                    pause -= elapse ;
                    // A pause of zero would make wait block for good and a negative one would make it
                    // throw, so the timer ticks at once instead.
                    if (pause <= 0) elapse = interval ; // overflow to be safe
                }
                if (elapse >= interval) {
                    // The tick runs on this thread outside the lock, so the next period begins
                    // only after TimerTick returns.
                    if (!threadSuspended && ! terminated) {
                        client.TimerTick(this) ; // timer has fired, inform the client
                    }
                    pause = interval ;
                    start = System.currentTimeMillis() ;
                }
            }
            catch (InterruptedException ie) {
                // An interrupt ends the thread for good.
                terminated = true ;
            }
        }
    }
    
}
