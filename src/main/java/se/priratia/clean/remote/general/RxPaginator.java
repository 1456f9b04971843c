/*
 * Counts items against requests to tell when a paged source has run dry, and keeps a high-water
 * mark of positions. Calls must come in the order request, then receive once per item, then
 * isAtEnd or nextPage, because request resets the count.
 */
package se.priratia.clean.remote.general;

/**
 * Where a paged stream stands: how many pages were asked for, how many items came back for them,
 * and the highest position (e.g. an overview id) seen so far.
 */
public class RxPaginator {
    /**
     * Starts at 1 so the first request covers one page.
     */
    private int pages = 1;
    private int requested;
    private int received;
    private long position;

    /**
     * Starts counting the answer to a request for this many items.
     */
    public void request(int count) {
        requested = count;
        received = 0;
    }

    public void receive() {
        received++;
    }

    /**
     * True when the last answer held fewer items than were asked for: there is nothing older.
     */
    public boolean isAtEnd() {
        return received < requested;
    }

    /**
     * Asks for one page more next time, unless the stream has reached its end.
     */
    public void nextPage() {
        // E.g. 40 asked and 40 received grows pages, while 25 received leaves it. Before any
        // request both counts are 0, so the first call grows pages.
        if (!isAtEnd())
            pages++;
    }

    public int getPages() {
        return pages;
    }

    public void reach(long position) {
        this.position = Math.max(this.position, position);
    }

    /**
     * Null until an item with a position has been seen.
     */
    public Long getPosition() {
        return position == 0 ? null : position;
    }
}
