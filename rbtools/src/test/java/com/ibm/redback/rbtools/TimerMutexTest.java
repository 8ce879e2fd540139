/*
 * Exercises the Timer thread and the Mutex by timing. The timer's tick count is sampled with
 * sleeps around stop, start and terminate, and the mutex is acquired from the test thread and from
 * helper threads that report back through an array or a shared list. The sleeps leave wide
 * margins, so the checks test lower bounds or unchanged counts rather than exact tick numbers.
 */
package com.ibm.redback.rbtools;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

/** The pausable timer and the reentrant mutex. */
class TimerMutexTest {

	@Test
	void timerTicksUntilStoppedAndAfterRestart() throws Exception {
		AtomicInteger ticks = new AtomicInteger();
		// A 20 ms interval would give about 15 ticks in 300 ms; the check only asks for 3 or more.
		Timer timer = new Timer(t -> ticks.incrementAndGet(), 20);
		Thread.sleep(300);
		assertTrue(ticks.get() >= 3, "ticks " + ticks.get());

		timer.stopTimer();
		assertTrue(timer.isSuspended());
		// The 60 ms wait lets a tick that is already under way finish before the count is sampled,
		// so the next 200 ms must add nothing.
		Thread.sleep(60);
		int stopped = ticks.get();
		Thread.sleep(200);
		assertEquals(stopped, ticks.get());

		timer.startTimer();
		Thread.sleep(200);
		assertTrue(ticks.get() > stopped);

		timer.terminate();
		timer.join(1000);
		assertFalse(timer.isAlive());
	}

	@Test
	void timerStartedSuspendedTicksAtOnceWithTick() throws Exception {
		CountDownLatch tick = new CountDownLatch(1);
		// The false argument creates the timer suspended, so no tick arrives during the 1.1 s that
		// follow.
		Timer timer = new Timer(t -> tick.countDown(), 1000, false);
		assertTrue(timer.isSuspended());
		Thread.sleep(1100);
		assertEquals(1, tick.getCount());
		// a start older than the interval ticks at once, not an interval later
		timer.startTimerWithTick();
		assertTrue(tick.await(800, TimeUnit.MILLISECONDS));
		timer.terminate();
		// a tick restart just after the start wakes the timer early, down to no pause left
		for (int i = 0; i < 10; i++) {
			CountDownLatch early = new CountDownLatch(1);
			// With a 10 s interval, only the tick restart can release the latch within 500 ms; ten
			// rounds repeat the check.
			Timer t = new Timer(x -> early.countDown(), 10000);
			t.stopTimer();
			t.startTimerWithTick();
			assertTrue(early.await(500, TimeUnit.MILLISECONDS), "restart " + i);
			t.terminate();
		}
		// A null listener and a zero interval are both rejected when the timer is constructed.
		assertThrows(IllegalArgumentException.class, () -> new Timer(null, 10));
		assertThrows(IllegalArgumentException.class, () -> new Timer(t -> { }, 0));
	}

	@Test
	void mutexIsReentrantAndTimesOut() throws Exception {
		Mutex m = new Mutex();
		assertTrue(m.acquire());
		// The owning thread acquires again without blocking, so the mutex is now held twice, which
		// is why two releases succeed below and a third fails.
		assertTrue(m.acquireNow());
		boolean[] other = new boolean[3];
		Thread t = new Thread(() -> {
			// Another thread times out after 100 ms and cannot release a mutex it does not own, so
			// both of its results are false.
			other[0] = m.acquire(100);
			other[1] = m.release();
		});
		t.start();
		t.join();
		assertFalse(other[0]);
		assertFalse(other[1]);
		assertTrue(m.release());
		assertTrue(m.release());
		assertFalse(m.release());
	}

	@Test
	void mutexHandsOverToTheOldestWaiter() throws Exception {
		Mutex m = new Mutex();
		m.acquire();
		List<String> order = new ArrayList<>();
		Thread a = waiter(m, order, "a");
		a.start();
		// Polls until a is parked inside acquire, so a is waiting before b starts and the order of
		// arrival is fixed.
		while (a.getState() != Thread.State.WAITING && a.getState() != Thread.State.TIMED_WAITING) {
			Thread.sleep(5);
		}
		Thread b = waiter(m, order, "b");
		b.start();
		while (b.getState() != Thread.State.WAITING && b.getState() != Thread.State.TIMED_WAITING) {
			Thread.sleep(5);
		}
		// One release by the owner lets a in first; a records its name and releases, which then
		// lets b in.
		m.release();
		a.join(5000);
		b.join(5000);
		assertEquals(List.of("a", "b"), order);
	}

	private static Thread waiter(Mutex m, List<String> order, String name) {
		return new Thread(() -> {
			if (m.acquire(10000)) {
				synchronized (order) {
					order.add(name);
				}
				m.release();
			}
		});
	}
}
