/*
 * Sends tracking URLs as HTTP GET requests on a single background thread, in the order they were
 * queued. track adds a URL to a concurrent queue, starts the worker if it is not running and wakes
 * it. The worker drains the queue, retries each URL that fails, and then waits on the class
 * monitor for more work.
 */
package com.zalvotix.ads;

import java.net.HttpURLConnection;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;

class TrackingManager {
	private static TrackingManager instance;

	static TrackingManager getInstance() {
		if (instance == null)
			instance = new TrackingManager();
		return instance;
	}

	private ConcurrentLinkedQueue<String> queue;

	private TrackingManager() {
		queue = new ConcurrentLinkedQueue<String>();
	}

	void track(String url) {
		queue.add(url);
		if (!trackThread.isAlive())
			trackThread.start();

		synchronized (TrackingManager.class) {
			TrackingManager.class.notify();
		}
	}

	private Thread trackThread = new Thread(new Runnable() {
		private final long RETRY_DELAY = TimeUnit.SECONDS.toMillis(2);
		private String url;
		private int retryCount;

		@Override
		public void run() {
			while (queue.peek() != null) {
				retryCount = 0;
				url = queue.poll();
				boolean ok = false;
				// Each URL gets at most four attempts. Any status other than 200 or 204 is thrown
				// as an exception, so it counts as a failure just like a network error.
				while (!ok && (retryCount < 4)) {
					try {
						AdLog.i("Tracking url - " + url);
						HttpResponse httpResponse = AdHttpClient.getClient().execute(new HttpGet(url));
						if ((httpResponse.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK)
								|| (httpResponse.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_NO_CONTENT)) {
							ok = true;
							AdLog.i("Server responded with " + httpResponse.getStatusLine().getStatusCode()
									+ " on tracking url - " + url);
						} else {
							throw new Exception("Server responded with status code "
									+ HttpURLConnection.HTTP_INTERNAL_ERROR);
						}
					} catch (Exception e) {
						AdLog.w("Failed to request tracking url - " + url, e);
						// The wait grows linearly with RETRY_DELAY of 2 s: after the first, second
						// and third failures the thread sleeps 2, 4 and 6 s. A fourth failure
						// finds retryCount at 3, and the URL is dropped.
						if (retryCount < 3) {
							try {
								retryCount++;
								AdLog.i("Retry count = " + retryCount + ". Will sleep for " + retryCount
										* RETRY_DELAY + " before next retry");
								Thread.sleep(retryCount * RETRY_DELAY);
							} catch (Exception e1) {
							}
						} else {
							AdLog.w("No more retries for " + url);
							break;
						}
					}
				}

				// With the queue empty, the thread waits here until track() notifies it. The queue is
				// checked under the lock, so a notify from track() cannot come between check and wait.
				synchronized (TrackingManager.class) {
					if (queue.size() == 0) {
						try {
							TrackingManager.class.wait();
						} catch (Exception e) {
						}
					}
				}
			}
		}
	});
}
