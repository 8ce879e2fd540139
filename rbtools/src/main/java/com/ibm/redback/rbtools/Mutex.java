package com.ibm.redback.rbtools;

import java.util.Vector;

/**
 * Reentrant lock owned by one thread with a hold count. On the final release, ownership passes
 * directly to the oldest waiter that is still waiting.
 */
public class Mutex {

    private Thread owner       = null ;
    private int    lock_count  = 0 ;
    private final Vector waiter_queue = new Vector() ;
    
    public Mutex() { }
    
    public boolean acquire ()
    {
        // A timeout of 0 makes Object.wait block until notified, so this waits with no time limit.
        return acquire(0) ;
    }
    
    public boolean acquire (long timeout)
    {
        MutexWaiter waiter ;
       
        waiter = new MutexWaiter() ;
        synchronized (waiter)
        {
            synchronized (this)
            {
                if (acquireNow()) { return true ; } // immediate acquire
                
                // well, somebody else holds the lock.  Enqueue this thread,
                // and then wait for notification.  (Because we're synchronized
                // on the waiter object, a releasing thread synchronizing on it
                // will block until we've called wait() on it.)
                
                waiter_queue.addElement(waiter) ;
            }
            // Without a time limit only a release or an interrupt ends the wait; the interrupt is
            // kept for the caller. The result depends only on whether a release handed this
            // waiter the lock.
            try { do { waiter.wait(timeout) ; } while (timeout == 0 && !waiter.isOwner) ; }
            catch (InterruptedException ie) { Thread.currentThread().interrupt() ; }
            
            // This runs under the waiter's lock, so a release either grants ownership before this
            // line or skips this waiter afterwards.
            waiter.isValid = false ;
            return waiter.isOwner ;
        }
    }
    
    public synchronized boolean acquireNow ()
    {
        if (owner == null) { owner = Thread.currentThread() ; lock_count = 1 ; return true ; }
        if (owner == Thread.currentThread()) { lock_count++ ; return true ; }
        return false ;
    }
    
    public synchronized boolean release ()
    {
        if (owner == null) { return false ; }
        if (owner != Thread.currentThread()) { return false ; }
        lock_count-- ;
        // Each successful acquire needs a matching release. Only the last one frees the lock.
        if (lock_count > 0) { return true ; }
        owner = null ;
        // Interrupted and timed-out waiters are dropped. If none is valid, the lock stays free and
        // the call still returns true.
        while (waiter_queue.size() > 0)
        {
            MutexWaiter waiter = (MutexWaiter) waiter_queue.elementAt(0) ;
            waiter_queue.removeElementAt(0) ;
            synchronized (waiter)
            {
                waiter.notify() ;
                if (!waiter.owner.isInterrupted() && waiter.isValid) // neither interrupted nor timed out?
                {
                    owner = waiter.owner ;
                    waiter.isOwner = true ;
                    lock_count = 1 ;
                    break ;
                }
            }
        }
        return true ;
    }
    
    private final class MutexWaiter {
        public final Thread owner   = Thread.currentThread() ;
        public boolean isValid      = true ; // true while still waiting
        public boolean isOwner      = false ; // true when thread is assigned mutex
        MutexWaiter ()
        {
        }
    }
}
