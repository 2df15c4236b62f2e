/*
 * Runs one daemon thread that calls poll() every two seconds. Each poll builds a fingerprint of
 * path and modification time for every token and compares it with the previous poll's. Only on a
 * difference does it rebuild the CardHandler list in the shared CardCertificateListHandler. Start
 * listeners run before the rebuild and end listeners after it, with the loading flag set in
 * between. The whole poll runs under pollLock, so two polls never overlap.
 */
package zalmeno.crypto.gui.utils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import it.actalis.ellips.capi.core.TokenHelper;
import it.actalis.ellips.capi.core.TokenSpi;
import zalmeno.crypto.gui.beans.CardCertificateListHandler;
import zalmeno.crypto.gui.model.CardHandler;

/**
 * Polls the cards every 2 s and refills the CardCertificateListHandler when they change.
 */
public class CardMonitor {
	private static final Logger logger = LoggerFactory.getLogger(CardMonitor.class);
	private static final List<Runnable> startListeners = new CopyOnWriteArrayList<>();
	private static final List<Runnable> endListeners = new CopyOnWriteArrayList<>();
	private static final Object pollLock = new Object();
	private static Thread thread;
	/**
	 * volatile, so threads calling isIsLoading see the value the polling thread sets.
	 */
	private static volatile boolean loading;
	/** Path and last-modified time of each card of the last poll. */
	private static Set<String> cards = new HashSet<>();

	/** Starts the polling thread, once. */
	public static synchronized void start() {
		// The check runs under the class lock, so repeated calls start only one thread.
		if (thread != null) {
			return;
		}
		thread = new Thread(() -> {
			while (true) {
				poll();
				try {
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					// An interrupt during the sleep ends the loop. The thread field stays set, so
					// start() will not create another thread.
					return;
				}
			}
		}, "card-monitor");
		// A daemon thread does not keep the JVM running once the non-daemon threads have ended.
		thread.setDaemon(true);
		thread.start();
	}

	/** One poll: reloads the card list when the cards changed. */
	static void poll() {
		synchronized (pollLock) {
			try {
				List<TokenSpi> tokens = TokenHelper.getTokens();
				Set<String> found = new HashSet<>();
				for (TokenSpi token : tokens) {
					File file = token.getFile();
					// A fingerprint looks like "keys/a.p12@123". Rewriting the file changes its
					// time, so it counts as a changed card.
					found.add(file.getPath() + "@" + file.lastModified());
				}
				// Set equality ignores order. Returning here, before loading is set, means the
				// finally block runs no end listeners.
				if (found.equals(cards)) {
					return;
				}
				cards = found;
				loading = true;
				run(startListeners);
				List<CardHandler> handlers = new ArrayList<>();
				for (TokenSpi token : tokens) {
					try {
						handlers.add(new CardHandler(token));
					} catch (Exception e) {
						logger.error(e.getMessage(), e);
					}
				}
				CardCertificateListHandler list = CardCertificateListHandler.getInstance();
				// clear then addAll notifies the list's listeners twice, first with an empty list.
				list.clear();
				list.addAll(handlers);
			} catch (Throwable e) {
				logger.error(e.getMessage(), e);
			} finally {
				// loading is true only if this poll passed the comparison. End listeners then run
				// even when the rebuild threw.
				if (loading) {
					loading = false;
					run(endListeners);
				}
			}
		}
	}

	private static void run(List<Runnable> listeners) {
		// Listeners run on the polling thread while pollLock is held. Each one is isolated, so a
		// throwing listener is logged and the rest still run.
		for (Runnable listener : listeners) {
			try {
				listener.run();
			} catch (Throwable e) {
				logger.error(e.getMessage(), e);
			}
		}
	}

	public static boolean isIsLoading() {
		return loading;
	}

	public static void addOnStartReloadingListener(Runnable listener) {
		startListeners.add(listener);
	}

	public static void addOnEndReloadingListener(Runnable listener) {
		endListeners.add(listener);
	}

	public static void removeOnStartReloadingListener(Runnable listener) {
		startListeners.remove(listener);
	}

	public static void removeOnEndReloadingListener(Runnable listener) {
		endListeners.remove(listener);
	}
}
