/*
 * Splits a list of topics into pages that spread across the map view. buildGrid buckets the topics
 * into a 5x5 grid over the bounds. It then fills each page with one topic from each occupied cell,
 * taken in shuffled order, with at most pageSize per page. nextPage hands the pages out in a loop.
 * collectTopics gathers whole pages from the cursor without moving it.
 */
package net.bravilix.witness.data.topic;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.bravilix.witness.map.Bounds;
import net.bravilix.witness.protocol.json_obj.TopicTiny;

public class TopicGridPager {

    private List<TopicTiny> topics;

    private int pageSize = 9;

    private Map<Integer, List<TopicTiny>> pages = new LinkedHashMap<Integer, List<TopicTiny>>();

    private int cursor = 0;

    private Bounds bounds;

    /**
     * With a null or empty list nothing is built, and both readers return empty lists.
     */
    public TopicGridPager(Bounds bounds, List<TopicTiny> topics) {
        if (topics == null || topics.size() == 0) {
            return;
        }

        this.topics = topics;

        this.bounds = bounds;

        buildGrid();
        cursor = 0;
    }

    /**
     * Adds whole pages starting at cursor until at least limit topics are held, so the result can
     * pass limit: with 9-topic pages and a limit of 10 it returns 18. Stops at the last page
     * without wrapping, and skips topics already added.
     */
    public List<TopicTiny> collectTopics(int limit) {
        List<TopicTiny> results;

        int count = pages.size();
        if (count == 0) {
            results = new ArrayList<TopicTiny>();
        } else {
            results = new ArrayList<TopicTiny>();
            int i = cursor;

            while (i < count && results.size() < limit) {
                List<TopicTiny> page = pages.get(i);
                for (TopicTiny a : page) {
                    if (results.contains(a)) {
                        continue;
                    }
                    results.add(a);
                }
                i++;
            }
        }

        return results;
    }

    public void buildGrid() {
        double lonMin = bounds.southwest.getLongitude();
        double latMin = bounds.southwest.getLatitude();
        // Each cell spans a fifth of the bounds. E.g. longitudes 0 to 10 give cells 2 wide, so
        // longitude 7.3 lands in column 3.
        double lonSize = (bounds.northeast.getLongitude() - bounds.southwest.getLongitude()) / 5;
        double latSize = (bounds.northeast.getLatitude() - bounds.southwest.getLatitude()) / 5;

        // bucket the topics into a 5x5 grid over the bounds
        @SuppressWarnings("unchecked")
        List<TopicTiny>[] grid = new List[25];

        ArrayList<TopicTiny> used = new ArrayList<TopicTiny>();
        for (int i = 0; i < topics.size(); i++) {
            TopicTiny t = topics.get(i);
            int iLon = (int) ((t.getLon() - lonMin) / lonSize);
            int iLat = (int) ((t.getLat() - latMin) / latSize);

            // Topics outside the bounds are left out of every page. So are topics exactly on the
            // north or east edge, where the index reaches 5.
            if (iLon >= 0 && iLon < 5 && iLat >= 0 && iLat < 5) {
                // Row-major cell index; column 3 and row 2 give 13.
                int idx = iLon + iLat * 5;
                if (grid[idx] == null) {
                    grid[idx] = new ArrayList<TopicTiny>();
                }
                grid[idx].add(t);
            }
        }

        List<Integer> order;
        int idx = 0;
        boolean done;
        done = false;

        order = shuffledIndices();

        // each page takes the idx-th topic of every cell, up to pageSize
        while (!done) {
            done = true;
            // Reshuffled for every page, so the same cells don't lead each time.
            Collections.shuffle(order);
            List<TopicTiny> cur = new ArrayList<TopicTiny>();
            int j;
            for (int x = 0; x < grid.length; x++) {
                j = order.get(x);

                List<TopicTiny> cell = grid[j];
                // A cell joins a page only while it still has an idx-th topic. Once pageSize
                // topics are taken, the cells later in this page's shuffled order wait.
                if (cell != null && cell.size() > idx) {
                    done = false;
                    cur.add(cell.get(idx));
                }
                if (cur.size() == pageSize) {
                    break;
                }
            }

            // An empty page ends the build. Page keys are therefore 0, 1, 2… with no gaps, which
            // pages.get(i) in the readers relies on.
            if (cur.size() == 0) {
                return;
            }

            // idx serves both as the page key and as the position each cell contributes to the
            // next page.
            pages.put(idx++, cur);
        }
    }

    public List<Integer> shuffledIndices() {
        List<Integer> ls = new ArrayList<Integer>();
        for (int i = 0; i < 25; i++) {
            ls.add(i);
        }
        Collections.shuffle(ls);
        return ls;
    }

    public List<TopicTiny> nextPage() {

        int count = pages.size();
        if (count == 0) {
            return new ArrayList<TopicTiny>();
        }

        List<TopicTiny> ts = pages.get(cursor);

        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < ts.size(); i++) {
            sb.append(ts.get(i).getTid() + ":");
        }

        // Wraps to the first page after the last, so repeated calls cycle through the pages.
        cursor = (cursor + 1) % count;

        return ts;
    }
}
