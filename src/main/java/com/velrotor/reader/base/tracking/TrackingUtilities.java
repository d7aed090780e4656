/*
 * Fans app events out to every registered AbstractTracker through one shared instance that callers
 * reach with getInstance and fill with addTracker. Each event method creates an AsyncTask whose
 * doInBackground loops over getTrackers() and calls one tracker method with the captured
 * arguments. Four open/close pairs (publication, article reading, RSS and application) keep a
 * start timestamp in a field and report elapsed whole seconds on close, running on the serial
 * executor. The other events run on the thread pool and keep no state here. Trackers added after
 * an event has been dispatched do not receive it.
 */
package com.velrotor.reader.base.tracking;

import android.os.AsyncTask;

import com.velrotor.reader.base.model.Catalog;
import com.velrotor.reader.base.model.FullRSS;
import com.velrotor.reader.base.model.ProvisionalKt.ProvisionalItem;
import com.velrotor.reader.base.utils.L;
import com.velrotor.reader.model.content.Ad;
import com.velrotor.reader.model.content.Article;
import com.velrotor.reader.model.content.Enrichment;
import com.velrotor.reader.model.content.Section;
import com.velrotor.reader.utilities.AbstractTracker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Forwards each analytics event to every registered AbstractTracker from a background AsyncTask,
 * so callers do not wait on the trackers. The parameters are final because the anonymous tasks
 * capture them.
 */
public class TrackingUtilities {

    /**
     * Singleton
     */
    private static TrackingUtilities instance;
    /**
     * The class's simple name, used as the tag in downloadCompleted and downloadStarted.
     */
    private final String logTag = TrackingUtilities.class.getSimpleName();
    /**
     * The one list every task reads. Trackers are called in the order they were added, and
     * getTrackers hands out this same list.
     */
    private List<AbstractTracker> trackers = new ArrayList<>();
    /**
     * Start times in epoch milliseconds for the four open/close pairs. 0 means "not open": an
     * opened call is ignored while its field is non-zero, and the matching closed call resets it
     * to 0.
     */
    private long publicationOpenedAt = 0;
    /**
     * Paired with articleReadingStarted and articleReadingStopped.
     */
    private long articleOpenedAt = 0;
    /**
     * Paired with applicationStarted and applicationStopped.
     */
    private long applicationStartedAt = 0;
    /**
     * Paired with rssClicked and rssClosed.
     */
    private long rssOpenedAt = 0;

    /**
     * Private so that all callers go through getInstance and share one tracker list and one set of
     * timestamps. A second instance would start with its own empty list.
     */
    private TrackingUtilities() {
    }

    /**
     * The instance is created on the first call and reused afterwards.
     */
    public static TrackingUtilities getInstance() {
        if (instance == null) {
            instance = new TrackingUtilities();
        }
        return instance;
    }


    /**
     * Runs on SERIAL_EXECUTOR, as do the other open/close methods, so these tasks run one at a
     * time in the order they were submitted. On the thread pool a close could run before its open,
     * find the timestamp still 0 and be dropped. Only the first call after a close reaches the
     * trackers.
     */
    public void publicationOpened(final Catalog catalog) {
        // A new task object is built for each call because an AsyncTask instance can be executed
        // only once.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... aVoid) {

                // Example: an open at 1,000 ms stores 1,000. A second open at 5,000 ms finds 1,000
                // and notifies no one, so the duration reported by publicationClosed still counts
                // from 1,000 ms.
                if (publicationOpenedAt == 0) {
                    // Current time in epoch milliseconds, stored before the trackers are called.
                    // This is the start point for the duration reported by publicationClosed.
                    publicationOpenedAt = Calendar.getInstance().getTime().getTime();

                    // Trackers are called one after another on this task's thread. A slow tracker
                    // delays the others and, on the serial executor, every later open/close task
                    // as well.
                    for (AbstractTracker tracker : getTrackers()) {
                        tracker.trackPublicationOpening(catalog);
                    }
                }
                return null;
            }
        }.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);

    }

    /**
     * This and the other thread-pool methods can run concurrently. Events from separate calls may
     * reach the trackers in a different order from the calls.
     */
    public void downloadCompleted(final Catalog catalog, final long size, final boolean incomplete, final long downloadTime) {
        // The duration comes from the caller here, unlike the open/close pairs, which time
        // themselves from a stored field.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... aVoid) {
                L.debug(logTag, "trackDownloadCompleted incomplete=" + incomplete);
                for (AbstractTracker tracker : getTrackers()) {
                    tracker.trackDownloadCompleted(catalog, size, incomplete, downloadTime);
                }
                return null;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void adShown(final Catalog catalog, final Ad ad, final Article article, final int adLibId) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... aVoid) {
                for (AbstractTracker tracker : getTrackers()) {
                    tracker.trackAd(catalog, ad, article, adLibId);
                }
                return null;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * The seconds value is supplied by the caller. No ad state is kept in this class, so adShown,
     * adClicked and adClosed need no pairing.
     */
    public void adClicked(final Catalog catalog, final Ad ad, final Article article, final long seconds) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... aVoid) {
                for (AbstractTracker tracker : getTrackers()) {
                    tracker.trackAdClicked(catalog, ad, article, seconds);
                }
                return null;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Same pattern as publicationOpened. Further starts are ignored until articleReadingStopped
     * resets articleOpenedAt.
     */
    public void articleReadingStarted(final Catalog catalog, final Article article) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... aVoid) {

                // Only one reading session is open at a time. A start for a different Article
                // while one is open is dropped as well.
                if (articleOpenedAt == 0) {
                    // Only the time is kept, not the article. The stop reports against this time
                    // using whatever article it is given.
                    articleOpenedAt = Calendar.getInstance().getTime().getTime();

                    for (AbstractTracker tracker : getTrackers()) {
                        tracker.trackArticleReadingStart(catalog, article);
                    }
                }
                return null;
            }
        }.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }


    /**
     * The slide value reaches the trackers as it was passed.
     */
    public void galleryInteraction(final Catalog catalog, final Article article, final long slide) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... aVoid) {
                for (AbstractTracker tracker : getTrackers()) {
                    tracker.trackGalleryInteraction(catalog, article, slide);
                }
                return null;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    public void articleShared(final Catalog catalog, final Article article, final FullRSS rss, final AbstractTracker.Type type, final AbstractTracker.SharingTarget sharingTarget) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... aVoid) {
                for (AbstractTracker tracker : getTrackers()) {
                    tracker.trackSharing(catalog, article, rss, type, sharingTarget);
                }
                return null;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Takes the same arguments as bookmarkedArticleOpened but calls trackBookmarkedArticle instead
     * of trackBookmarkedArticleOpened.
     */
    public void bookmarkedArticle(final Catalog catalog, final Article bookmarkedArticle, final AbstractTracker.Type type, final String entryPage) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... aVoid) {
                for (AbstractTracker tracker : getTrackers()) {
                    tracker.trackBookmarkedArticle(catalog, bookmarkedArticle, type, entryPage);
                }
                return null;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Mirrors hotspotClicked with the same arguments, calling trackHotspot instead.
     */
    public void hotspotShown(final Catalog catalog, final Enrichment hotspot) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... aVoid) {
                for (AbstractTracker tracker : getTrackers()) {
                    tracker.trackHotspot(catalog, hotspot);
                }
                return null;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * No timestamp is kept for sections. sectionClosed gets its seconds from the caller, and both
     * events use the thread pool, so a close may reach trackers before its show.
     */
    public void sectionShown(final Catalog catalog, final Section section) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... aVoid) {
                for (AbstractTracker tracker : getTrackers()) {
                    tracker.trackSection(catalog, section);
                }
                return null;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Pages work the same way as sections: pageClosed takes caller-supplied seconds, and the index
     * is forwarded unchanged to both events.
     */
    public void pageShown(final Catalog catalog, final Section section, final int index) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... aVoid) {
                for (AbstractTracker tracker : getTrackers()) {
                    tracker.trackPage(catalog, section, index);
                }
                return null;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void pageClosed(final Catalog catalog, final Section section, final int index, final long seconds) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... aVoid) {
                for (AbstractTracker tracker : getTrackers()) {
                    tracker.trackPageClosed(catalog, section, index, seconds);
                }
                return null;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void sectionClosed(final Catalog catalog, final Section section, final long seconds) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... aVoid) {
                for (AbstractTracker tracker : getTrackers()) {
                    tracker.trackSectionClosed(catalog, section, seconds);
                }
                return null;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Both the search count and the action are forwarded without checks.
     */
    public void searchPerformed(final Catalog catalog, final String searchTerm, final AbstractTracker.Action action, final int searchCount) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... aVoid) {
                for (AbstractTracker tracker : getTrackers()) {
                    tracker.trackSearch(catalog, searchTerm, action, searchCount);
                }
                return null;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * No state links this event to downloadCompleted. Each one is forwarded on its own task.
     */
    public void downloadStarted(final Catalog catalog, final String reason, final boolean userInitiated) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... aVoid) {
                L.debug(logTag, "trackDownload");
                for (AbstractTracker tracker : getTrackers()) {
                    tracker.trackDownload(catalog, reason, userInitiated);
                }
                return null;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * The updating flag is passed through to trackDeletePublication as given.
     */
    public void publicationDeleted(final Catalog catalog, final boolean updating) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... aVoid) {
                for (AbstractTracker tracker : getTrackers()) {
                    tracker.trackDeletePublication(catalog, updating);
                }
                return null;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * All values are passed to each tracker unchanged.
     */
    public void zoomed(final Catalog catalog, final boolean zoomedIn, final int sectionId, final int sectionIndex, final int pageId, final int pageIndex, final int objectId, final int objectType, final int screenWidth, final int screenHeight, final AbstractTracker.ZoomMethod zoomMethod) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... aVoid) {
                for (AbstractTracker tracker : getTrackers()) {
                    tracker.trackZoom(catalog, zoomedIn, sectionId, sectionIndex, pageId, pageIndex, objectId, objectType, screenWidth, screenHeight, zoomMethod);
                }
                return null;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Same pattern as publicationOpened, keyed on rssOpenedAt. The timestamp is shared by all
     * FullRSS objects, so a second feed clicked before rssClosed is not reported.
     */
    public void rssClicked(final FullRSS rss) {

        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... aVoid) {
                if (rssOpenedAt == 0) {
                    // Stored before the trackers are called, so rssClosed measures from this
                    // moment even if the tracker calls take time.
                    rssOpenedAt = Calendar.getInstance().getTime().getTime();

                    for (AbstractTracker tracker : getTrackers()) {
                        tracker.trackRssClicked(rss);
                    }
                }
                return null;
            }
        }.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    /**
     * Failed logins reach the trackers too, with success set to false.
     */
    public void loginTracked(final ProvisionalItem provisional, final AbstractTracker.LoginMethod loginMethod, final boolean success) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... aVoid) {
                for (AbstractTracker tracker : getTrackers()) {
                    tracker.trackLogin(provisional, loginMethod, success);
                }
                return null;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * The boolean b is forwarded unchanged as trackPurchase's third argument.
     */
    public void purchased(final ProvisionalItem provisional, final String productIdentifier, final boolean b) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... aVoid) {
                for (AbstractTracker tracker : getTrackers()) {
                    tracker.trackPurchase(provisional, productIdentifier, b);
                }
                return null;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Unlike zoomed, only the zoom method and the article are sent, with no catalog or screen
     * values.
     */
    public void articleZoomed(final AbstractTracker.ZoomMethod zoomMethod, final Article article) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... aVoid) {
                for (AbstractTracker tracker : getTrackers()) {
                    tracker.trackArticleZoom(zoomMethod, article);
                }
                return null;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    /**
     * Null is ignored. A tracker already in the list (by equals) is not added again, so each
     * tracker receives an event once.
     */
    public void addTracker(AbstractTracker abstractTracker) {
        // contains compares with equals in a linear scan. Example: adding the same tracker twice
        // leaves the list at one entry, and adding a second tracker appends it after the first.
        if (abstractTracker != null && !trackers.contains(abstractTracker)) {
            trackers.add(abstractTracker);
        }

    }

    /**
     * The screen string is forwarded as given.
     */
    public void screenOpened(final String screen) {
	    new AsyncTask<Void, Void, Void>() {
		    @Override
		    protected Void doInBackground(Void... aVoid) {				
				for (AbstractTracker tracker : getTrackers()) {
					tracker.trackScreenOpening(screen);
				}
				return null;
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * The ids of the user's favourite podcast regions, sent to every tracker.
     */
    public static void trackFavorites(final List<String> ids) {
        // Static, so callers need no instance. getInstance is called inside doInBackground, which
        // creates the singleton on the background thread if no one has created it yet.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... aVoid) {
                for (AbstractTracker tracker : getInstance().getTrackers()) {
                    tracker.trackFavorites(ids);
                }
                return null;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * The landscape flag is forwarded as given.
     */
    public void orientationChanged(final boolean landscape) {
	    new AsyncTask<Void, Void, Void>() {
		    @Override
		    protected Void doInBackground(Void... aVoid) {
			    for (AbstractTracker tracker : getTrackers()) {
				    tracker.trackOrientation(landscape);
			    }
			    return null;
		    }
	    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Same pattern as publicationOpened. Later starts are ignored until applicationStopped resets
     * applicationStartedAt.
     */
    public void applicationStarted(final boolean firstTimeEver, final AbstractTracker.StartingMethods startingMethods, final boolean firstTimeForThisVersion) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... aVoid) {

                // 0 means no application session is open. A start while one is open leaves the
                // earlier start time in place.
                if (applicationStartedAt == 0) {
                    applicationStartedAt = Calendar.getInstance().getTime().getTime();

                    for (AbstractTracker tracker : getTrackers()) {
                        tracker.applicationStarted(firstTimeEver, startingMethods,firstTimeForThisVersion);
                    }
                }

                return null;
            }
        }.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

	/**
	 * Both flags travel together in one call, so each tracker sees connectivity and metering as a
	 * pair.
	 */
	public void internetConnectionChanged(final boolean connected, final boolean metered) {
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... aVoid) {
				for (AbstractTracker tracker : getTrackers()) {
					tracker.trackInternetConnection(connected, metered);
				}
				return null;
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * The field starts as an empty list. With no trackers registered, every event is dropped.
	 */
	public List<AbstractTracker> getTrackers() {
        if (trackers == null) {
            throw new UnsupportedOperationException("Trying to access an analytics tracker which hasn't been setup");
        } else {
            // The field itself is returned, not a copy, so trackers added through addTracker are
            // seen by every loop that starts afterwards.
            return trackers;
        }
    }

    /**
     * Reports whole seconds since publicationOpened, truncated. Example: opened at 1,000 ms and
     * closed at 62,500 ms gives 61,500 / 1000 = 61. A close with no earlier open is ignored.
     */
    public void publicationClosed(final Catalog catalog) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... aVoid) {

                if (publicationOpenedAt > 0) {
                    // Only track if opened
                    long time = (Calendar.getInstance().getTime().getTime() - publicationOpenedAt) / 1000;

                    // The elapsed seconds are computed once before the loop, so every tracker
                    // receives the same value.
                    for (AbstractTracker tracker : getTrackers()) {
                        tracker.trackPublicationClosed(catalog, time);
                    }
                    // Reset after notifying. A repeated close is then ignored, and the next
                    // publicationOpened starts a new session.
                    publicationOpenedAt = 0;
                }

                return null;
            }
        }.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);

    }

    /**
     * Like adClicked, the duration comes from the caller.
     */
    public void adClosed(final Catalog catalog, final Ad ad, final Article article, final long seconds) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... aVoid) {
                for (AbstractTracker tracker : getTrackers()) {
                    tracker.trackAdClosed(catalog, ad, article, seconds);
                }
                return null;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Reports whole seconds since articleReadingStarted, then resets to 0. A stop with no earlier
     * start is ignored.
     */
    public void articleReadingStopped(final Catalog catalog, final Article article) {

        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... aVoid) {

                if (articleOpenedAt > 0) {
                    // Only track if opened

                    for (AbstractTracker tracker : getTrackers()) {
                        // The elapsed time is recomputed for each tracker. Example: with a start
                        // at 10,000 ms, a tracker reached at 19,999 ms gets 9, while the next one,
                        // reached at 20,000 ms, gets 10.
                        tracker.trackArticleReadingStop(catalog, article, (Calendar.getInstance().getTime().getTime() - articleOpenedAt) / 1000);
                    }
                    // The reset runs only after the loop. If a tracker throws, doInBackground
                    // exits first, articleOpenedAt stays set, and later starts are ignored until a
                    // stop completes.
                    articleOpenedAt = 0;
                }

                return null;
            }
        }.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);

    }

	/**
	 * Same arguments as bookmarkedArticle, forwarded to trackBookmarkedArticleOpened.
	 */
	public void bookmarkedArticleOpened(final Catalog catalog, final Article bookmarkedArticle, final AbstractTracker.Type type, final String entryPage) {
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... aVoid) {
				for (AbstractTracker tracker : getTrackers()) {
					tracker.trackBookmarkedArticleOpened(catalog, bookmarkedArticle, type, entryPage);
				}
				return null;
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Same arguments as hotspotShown, forwarded to trackHotspotClicked.
	 */
	public void hotspotClicked(final Catalog catalog, final Enrichment hotspot) {
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... aVoid) {
				for (AbstractTracker tracker : getTrackers()) {
					tracker.trackHotspotClicked(catalog, hotspot);
				}
				return null;
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
    /**
     * Reports whole seconds since rssClicked, then resets to 0 so the next click starts a new
     * session.
     */
    public void rssClosed(final FullRSS rss) {
	new AsyncTask<Void, Void, Void>() {
	    @Override
	    protected Void doInBackground(Void... aVoid) {

		if (rssOpenedAt > 0) {
			// Only track if opened
			long time = (Calendar.getInstance().getTime().getTime() - rssOpenedAt) / 1000;

			// The elapsed seconds are computed once above, so every tracker gets the same value.
			// Example: clicked at 2,000 ms and closed at 9,999 ms reports 7.
			for (AbstractTracker tracker : getTrackers()) {
			    tracker.trackRssClosed(rss, time);
			}
                        // Reset after notifying, so a repeated close finds 0 and is ignored.
                        rssOpenedAt = 0;
		    }

		return null;
	    }
	}.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);

    }

	/**
	 * Unlike the other methods, this runs on the caller's thread. Every tracker's userLoginChanged
	 * has returned before this method returns.
	 */
	public void notifyUserLoginChanged() {

		// An exception from one tracker propagates to the caller and skips the trackers after it
		// in the list.
		for (AbstractTracker tracker : getTrackers()) {
			tracker.userLoginChanged();
		}

	}

	/**
	 * Sent on the thread pool, unlike notifyUserLoginChanged, so trackLogout may reach trackers
	 * later than calls made after this method returns.
	 */
	public void logout() {
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... aVoid) {
				for (AbstractTracker tracker : getTrackers()) {
					tracker.trackLogout();
				}
				return null;
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

	}

	/**
	 * Reports whole seconds since applicationStarted, then resets to 0. Example: 3,599,999 ms
	 * elapsed is reported as 3599. A stop with no earlier start is ignored.
	 */
	public void applicationStopped() {
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... aVoid) {
				if (applicationStartedAt > 0) {
					// Only track if opened

					for (AbstractTracker tracker : getTrackers()) {
						// As in articleReadingStopped, the elapsed time is recomputed for each
						// tracker, so trackers reached across a second boundary can differ by one.
						tracker.applicationStopped((Calendar.getInstance().getTime().getTime() - applicationStartedAt) / 1000);
					}
					// Reset after the loop, so the next applicationStarted opens a new session. If
					// a tracker throws first, the field keeps its value.
					applicationStartedAt = 0;
				}

				return null;
			}
		}.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
	}

}
