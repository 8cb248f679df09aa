/*
 * Probes connectivity by fetching the favicon path from hosts in a fixed list of five.
 * checkNetwork starts two HostProbeTask runs on a two-thread pool and releases them together
 * through a start latch. It then waits on an end latch and combines the statuses they put into a
 * synchronized set. checkHost does a single uncached request and maps the reply to a status
 * constant.
 */
package com.garmevel.util;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashSet;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class NetworkChecker {
    public static String[] HOSTS = {"www.baidu.com", "www.taobao.com", "yahoo.com.cn", "www.sina.com.cn", "www.tudou.com"};
    public static String FAVICON_PATH = "/favicon.ico";

    public static int STATUS_BAD = 1;
    public static int STATUS_OK = 2;
    public static int STATUS_ERROR = 3;
    public static int STATUS_UNKNOWN = 4;
    public static int STATUS_EXTRA = 5;

    public static int CHECK_TIMEOUT = 8000;
    public static int CONNECT_TIMEOUT = 10000;
    public static int READ_TIMEOUT = 10000;

    public static int checkNetwork() {
        int ret;
        ret = STATUS_BAD;
        Set<Integer> results = Collections.synchronizedSet(new HashSet<Integer>());
        CountDownLatch startGate = new CountDownLatch(1);
        // The end count must equal the number of submitted probes, or the wait below would finish
        // early or never finish.
        CountDownLatch endGate = new CountDownLatch(2);
        ExecutorService pool = Executors.newFixedThreadPool(2);
        Random random = new Random();
        // Two probes, each against a randomly picked host
        for (int i = 0; i < 2; i++) {
            Runnable run = new HostProbeTask(endGate, startGate, random, results);
            pool.submit(run);
        }
        startGate.countDown();
        try {
            // If interrupted, the result is judged from whatever statuses have arrived so far;
            // shutdown does not stop probes still running.
            endGate.await();
        } catch (InterruptedException e) {
            //ignore
        }
        pool.shutdown();

        // Any BAD wins over OK, and ERROR is the result when neither appears, including an empty
        // set. For example, OK and ERROR give OK, while OK and BAD give BAD. Both probes may pick
        // the same host, and equal statuses count once.
        if (results.contains(STATUS_BAD)) {
            ret = STATUS_BAD;
        } else {
            if (results.contains(STATUS_OK)) {
                ret = STATUS_OK;
            } else {
                ret = STATUS_ERROR;
            }
        }
        return ret;
    }

    public static int checkHost(String url) {

        HttpURLConnection connection = null;
        int status = STATUS_ERROR;
        try {
            // Request the host's favicon and classify the reply
            URL target = new URL("http://" + url + FAVICON_PATH + "?rnd=" + Math.random());
            connection = (HttpURLConnection) target.openConnection();
            connection.setConnectTimeout(CONNECT_TIMEOUT);
            connection.setReadTimeout(READ_TIMEOUT);
            // Redirects are not followed, so a 301 or 302 is seen here and counted as OK.
            connection.setInstanceFollowRedirects(false);
            connection.setDefaultUseCaches(false);
            connection.setUseCaches(false);
            connection.connect();
            int code = connection.getResponseCode();
            Logger.debug("network check http " + url + " status:" + code);
            if (code == HttpURLConnection.HTTP_OK) {
                // A 200 reply counts as BAD when its content type is exactly image/x-icon and as
                // OK otherwise. Any code other than 200, 301 or 302 is BAD, and an exception gives
                // ERROR.
                if ("image/x-icon".equals(connection.getContentType())) {
                    status = STATUS_BAD;
                } else {
                    status = STATUS_OK;
                }
            } else if (code == HttpURLConnection.HTTP_MOVED_TEMP || code == HttpURLConnection.HTTP_MOVED_PERM) {
                status = STATUS_OK;
            } else {
                status = STATUS_BAD;
            }
        } catch (Exception ex) {
            Logger.error("check network url " + url + " error:" + ex);
            ex.printStackTrace();
            status = STATUS_ERROR;
        } finally {
            try {
                // If the URL could not be opened, connection is null here and the resulting
                // exception is ignored.
                connection.disconnect();
            } catch (Exception ignored) {
                // ignore
            }
        }
        return status;
    }
}
