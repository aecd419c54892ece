/*
 * Keeps one WebView alive across screens and lends it to whichever context asks for it. Each
 * instance is stored under an integer id in a static registry, so other code can find it with
 * getInstance. The view sits inside a MutableContextWrapper, so getWebView can swap its base
 * context. A delayed check on the main thread later moves the view back to the application context
 * once the borrowing Activity is finishing. Calls from page JavaScript arrive through one bridge
 * object and go out to every registered listener. Users pair onRetain with onRelease; when the
 * count returns to zero, the view is destroyed ten seconds later unless it is retained again
 * first.
 */
package com.zalvotix.ads;

import android.app.Activity;
import android.content.Context;
import android.content.MutableContextWrapper;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * SharedWebView - класс, который содержит настоящую вебвью, линкует ее нужно контексту.
 */
class SharedWebView implements ReferencesCounterInterface {

	/**
	 * Registry of live instances by id. An entry is added in the constructor and removed only by
	 * destroyRunnable, so getInstance finds a view until it has been destroyed.
	 */
	private static SparseArray<SharedWebView> sharedWebViews = new SparseArray<SharedWebView>();
	/**
	 * All delayed detach and destroy work is posted here, so those runnables run on the main
	 * thread whatever thread scheduled them.
	 */
	private static Handler mainThreadHandler = new Handler(Looper.getMainLooper()); // используется для задержки
																					// отсоединения от контекста
	private static int NEXT_ID = 1;

	/**
	 * Ids come from a static counter that starts at 1, so the first instance gets id 1 and the
	 * next gets 2; the constructor then registers the new instance under that id.
	 */
	public static SharedWebView newInstance(Context applicationContext) {
		return new SharedWebView(NEXT_ID++, applicationContext);
	}

	public static SharedWebView getInstance(int id) {
		return sharedWebViews.get(id);
	}

	// Start SharedAdvClientApi
	private static class SharedAdvClientApi extends AdvClientApi {
		/**
		 * Held weakly so the bridge object registered with the WebView does not keep the
		 * SharedWebView reachable; once it is collected, every bridge call does nothing.
		 */
		private WeakReference<SharedWebView> sharedRef;

		private SharedAdvClientApi(SharedWebView sharedWebView) {
			sharedRef = new WeakReference<SharedWebView>(sharedWebView);
		}

		/**
		 * Each bridge method forwards the call to every listener in registration order. The
		 * copy-on-write list lets listeners be added or removed while a call from the page is
		 * iterating over it.
		 */
		@Override
		@JavascriptInterface
		public void bannerLoaded() {
			if (sharedRef.get() != null) {
				for (AdvClientApiListener advClientApiListener : sharedRef.get().apiListeners) {
					advClientApiListener.bannerLoaded();
				}
			}
		}

		/**
		 * The one-argument overloads let page scripts leave out the template parameters; an empty
		 * JSON object "{}" is passed on in their place.
		 */
		@JavascriptInterface
		public void click() {
			click("{}");
		}

		@Override
		@JavascriptInterface
		public void click(String templateParamsJSON) {
			if (sharedRef.get() != null) {
				for (AdvClientApiListener advClientApiListener : sharedRef.get().apiListeners) {
					advClientApiListener.click(templateParamsJSON);
				}
			}
		}

		@JavascriptInterface
		public void close() {
			close("{}");
		}

		@Override
		@JavascriptInterface
		public void close(String templateParamsJSON) {
			if (sharedRef.get() != null) {
				for (AdvClientApiListener advClientApiListener : sharedRef.get().apiListeners) {
					advClientApiListener.close(templateParamsJSON);
				}
			}
		}

		@JavascriptInterface
		public void open(String newURL) {
			open(newURL, "{}");
		}

		@Override
		@JavascriptInterface
		public void open(String newURL, String templateParamsJSON) {
			if (sharedRef.get() != null) {
				for (AdvClientApiListener advClientApiListener : sharedRef.get().apiListeners) {
					advClientApiListener.open(newURL, templateParamsJSON);
				}
			}
		}

		@JavascriptInterface
		public void track(String event) {
			track(event, "{}");
		}

		@Override
		@JavascriptInterface
		public void track(String event, String templateParamsJSON) {
			if (sharedRef.get() != null) {
				for (AdvClientApiListener advClientApiListener : sharedRef.get().apiListeners) {
					advClientApiListener.track(event, templateParamsJSON);
				}
			}
		}

		@Override
		@JavascriptInterface
		public void waitUntilLoaded() {
			if (sharedRef.get() != null) {
				for (AdvClientApiListener advClientApiListener : sharedRef.get().apiListeners) {
					advClientApiListener.waitUntilLoaded();
				}
			}
		}

		@Override
		@JavascriptInterface
		public void showEnd(int closeCode) {
			if (sharedRef.get() != null) {
				for (AdvClientApiListener advClientApiListener : sharedRef.get().apiListeners) {
					advClientApiListener.showEnd(closeCode);
				}
			}
		}

		@Override
		@JavascriptInterface
		public void setTimer() {
			if (sharedRef.get() != null) {
				for (AdvClientApiListener advClientApiListener : sharedRef.get().apiListeners) {
					advClientApiListener.setTimer();
				}
			}
		}

		@Override
		@JavascriptInterface
		public void showPassKey() {
			if (sharedRef.get() != null) {
				for (AdvClientApiListener advClientApiListener : sharedRef.get().apiListeners) {
					advClientApiListener.showPassKey();
				}
			}
		}

		@Override
		@JavascriptInterface
		public void setConfig(String config) {
			if (sharedRef.get() != null) {
				for (AdvClientApiListener advClientApiListener : sharedRef.get().apiListeners) {
					advClientApiListener.setConfig(config);
				}
			}
		}
	}

	// End SharedAdvClientApi

	static class AdvClientApiListener extends AdvClientApi {
		/**
		 * Every callback in this base listener does nothing, so a subclass overrides only the
		 * events it handles.
		 */
		@Override
		public void bannerLoaded() {
		}

		@Override
		public void click(String templateParamsJSON) {
		}

		@Override
		public void close(String templateParamsJSON) {
		}

		@Override
		public void open(String newURL, String templateParamsJSON) {
		}

		@Override
		public void track(String event, String templateParamsJSON) {
		}

		@Override
		public void waitUntilLoaded() {
		}

		@Override
		public void showEnd(int closeCode) {
		}

		@Override
		public void setTimer() {
		}

		@Override
		public void showPassKey() {
		}

		@Override
		public void setConfig(String config) {
		}
	}

	/**
	 * The shared view itself. It is built on a MutableContextWrapper, which getWebView and
	 * detachRunnable cast its context back to.
	 */
	private InterceptClickWebView webView;

	private int id;
	/**
	 * The context most recently passed to getWebView, held weakly so a finished Activity can still
	 * be collected; detachRunnable reads it.
	 */
	private WeakReference<Context> lastContext;
	/**
	 * The base context the view returns to when it is detached.
	 */
	private Context applicationContext;
	/**
	 * Number of onRetain calls minus onRelease calls; reaching zero schedules destruction.
	 */
	private int referencesCount = 0;
	private CopyOnWriteArrayList<AdvClientApiListener> apiListeners;

	private SharedAdvClientApi sharedAdvClientApi;
	private String oldBannerConfig;

	private SharedWebView(int id, Context context) {
		this.id = id;
		this.applicationContext = context;
		this.apiListeners = new CopyOnWriteArrayList<AdvClientApiListener>();

		// Wrapping the context lets the view's base context be replaced later without creating a
		// new WebView.
		this.webView = new InterceptClickWebView(new MutableContextWrapper(context));

		SharedWebView.sharedWebViews.put(id, this);

		sharedAdvClientApi = new SharedAdvClientApi(this);
		// Page scripts reach sharedAdvClientApi under this name; addOldJavascriptInterface exposes
		// the same object under a second name as well.
		webView.addJavascriptInterface(sharedAdvClientApi, "AdvClientAPIProxy");

	}

	public void addOldJavascriptInterface() {
		webView.addJavascriptInterface(sharedAdvClientApi, "AdvClientAPI");
	}

	public InterceptClickWebView getWebView(Context context) {
		// Only a different base context triggers work. Asking again with the same context returns
		// the view untouched and leaves any pending detach check as it is.
		if (((MutableContextWrapper) this.webView.getContext()).getBaseContext() != context) {
			this.lastContext = new WeakReference<Context>(context); // save what you have
			// detach
			if (this.webView.getParent() != null)
				((ViewGroup) this.webView.getParent()).removeView(this.webView);
			((MutableContextWrapper) this.webView.getContext()).setBaseContext(context);
			// start detaching operation
			mainThreadHandler.removeCallbacks(detachRunnable);
			// Together with the removeCallbacks call, this keeps at most one detach check pending
			// and restarts its 5-second delay on each context switch.
			mainThreadHandler.postDelayed(detachRunnable, 5000);
		}
		return this.webView;
	}

	public void addAdvClientApiListener(AdvClientApiListener advClientApiListener) {
		// Removing before adding keeps a listener (as judged by equals) from being registered
		// twice, and moves a re-added listener to the end of the call order.
		apiListeners.remove(advClientApiListener);
		apiListeners.add(advClientApiListener);
	}

	public void removeAdvClientApiListener(AdvClientApiListener advClientApiListener) {
		apiListeners.remove(advClientApiListener);
	}

	public int getId() {
		return id;
	}

	/**
	 * A cleared weak reference or a non-Activity context falls to the else branch, so the check is
	 * posted again every 5 s until destroyRunnable removes it.
	 */
	private Runnable detachRunnable = new Runnable() {
		@Override
		public void run() {
			// Детачится, если
			// 1. контекст не установлен
			// 2. контекст - Activity, и он finishing
			// Иначе проверка повторяется позже
			if (SharedWebView.this.lastContext == null
					|| (SharedWebView.this.lastContext.get() != null)
					&& (SharedWebView.this.lastContext.get() instanceof Activity)
					&& ((Activity) (SharedWebView.this.lastContext.get())).isFinishing()) {
				// Pointing the view back at the application context means it no longer refers to
				// the finishing Activity.
				if (SharedWebView.this.webView.getParent() != null)
					((ViewGroup) (SharedWebView.this.webView.getParent()))
							.removeView(SharedWebView.this.webView);
				((MutableContextWrapper) SharedWebView.this.webView.getContext())
						.setBaseContext(SharedWebView.this.applicationContext);
			} else {
				mainThreadHandler.postDelayed(detachRunnable, 5000);
			}
		}
	};
	private Runnable destroyRunnable = new Runnable() {
		@Override
		public void run() {
			// The count is read again when the timer fires. An onRetain during the 10-second delay
			// makes this run do nothing, so a view that is released and then retained again
			// survives.
			if (SharedWebView.this.referencesCount == 0) {
				// cancel the pending detach operation
				mainThreadHandler.removeCallbacks(detachRunnable);

				// load empty html to stop current webview work
				SharedWebView.this.loadEmptyHtml();

				// take it out of any layout and free its native resources
				if (SharedWebView.this.webView.getParent() != null)
					((ViewGroup) SharedWebView.this.webView.getParent()).removeView(SharedWebView.this.webView);
				// After destroy the view must not be used again; the next line takes it out of the
				// registry, so getInstance(id) stops returning it.
				SharedWebView.this.webView.destroy();

				// unregister, so it can be deleted from memory
				SharedWebView.sharedWebViews.remove(SharedWebView.this.id);
			}
		}
	};

	private void loadEmptyHtml() {
		webView.loadData("<html><body></body></html>", "text/html", "utf-8");
	}

	public void setOldBannerConfig(String config) {
		this.oldBannerConfig = config;
	}

	/**
	 * Метод отчеивапет ссылку на себя, чтобы когда вы закончите использовать данный класс, заовете onRelease()
	 */
	@Override
	public void onRetain() {
		this.referencesCount += 1;
	}

	/**
	 * Декрементирует счетчик и если после декрементации он равен 0, но запускает таймер, который разрушит этот класс,
	 * если ему не запретят это сделать через onRetain()
	 */
	@Override
	public void onRelease() {
		// Example: two onRetain calls and then two onRelease calls move the count 2→1→0, and only
		// the second release schedules destruction, 10 s later. A release with no matching retain
		// takes the count below zero and schedules nothing.
		this.referencesCount -= 1;
		if (this.referencesCount == 0) {
			// Set new runable that will delete this
			mainThreadHandler.postDelayed(destroyRunnable, 10000);
		}
	}

	public String getOldBannerConfig() {
		return this.oldBannerConfig;
	}
}
