/*
 * Runs one connectivity probe for NetworkChecker. It waits on the start gate so all probes begin
 * together, checks one host picked at random and adds the status to the shared result set. The end
 * gate is counted down in finally, so the waiter is released even when the wait is interrupted and
 * no status is added.
 */
package com.garmevel.util;

import java.util.Random;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

final class HostProbeTask implements Runnable {
    private final CountDownLatch endGate;
    private final CountDownLatch startGate;
    private final Random random;
    private final Set results;

    HostProbeTask(final CountDownLatch endGate, final CountDownLatch startGate, final Random random, final Set results) {
        this.endGate = endGate;
        this.startGate = startGate;
        this.random = random;
        this.results = results;
    }

    @Override
    public void run() {
        try {
            startGate.await();
            int index = random.nextInt(NetworkChecker.HOSTS.length);
            String url = NetworkChecker.HOSTS[index];
            NetworkChecker checker = new NetworkChecker();
            int status = checker.checkHost(url);
            results.add(status);
        } catch (InterruptedException ie) {
            return;
        } finally {
            endGate.countDown();
        }
    }
}
