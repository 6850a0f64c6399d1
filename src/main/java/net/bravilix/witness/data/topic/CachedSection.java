/*
 * Caches the topic lists of one map section for two orderings, hot and time, which share one topic
 * map. Each order keeps its own tid list, cursor and load time. A load time of 0 means that order
 * is not loaded, and hasLoaded, matches, loadedOrderCount, preferredOrder and lastLoadedTime all
 * read it that way. replaceTopics clears one order and adds the new list. trimOldest clears
 * whichever order is older, so TopicCache can shrink the cache one order at a time.
 */
package net.bravilix.witness.data.topic;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.bravilix.witness.common.OrderBy;
import net.bravilix.witness.data.manager.AppState;
import net.bravilix.witness.protocol.json_obj.Section;
import net.bravilix.witness.protocol.json_obj.TopicTiny;

public class CachedSection {

    int level;
    Section section;
    /**
     * Shared by both orders; a topic is removed only when neither tid list still holds it.
     */
    Map<Long, TopicTiny> topicsById;
    List<Long> hotTids;
    List<Long> timeTids;
    /**
     * Milliseconds of the last load, or 0 when the order is not loaded.
     */
    long hotLoadedAt;
    long timeLoadedAt;
    long hotCursor;
    long timeCursor;

    public CachedSection() {
        section = new Section();
        topicsById = new HashMap<Long, TopicTiny>();
        hotTids = new ArrayList<Long>();
        timeTids = new ArrayList<Long>();
        hotLoadedAt = 0;
        timeLoadedAt = 0;
        hotCursor = 0;
        timeCursor = 0;
    }

    public void trimOldest() {
        clearOrder(preferredOrder());
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setCursor(long cursor, OrderBy orderBy) {
        if (orderBy == OrderBy.BY_HOT) {
            hotCursor = cursor;
        } else {
            timeCursor = cursor;
        }
    }

    /**
     * A null list leaves the load time untouched, so after replaceTopics(null) the order counts as
     * not loaded. A tid already in the list keeps its position, but its topic object is replaced.
     */
    public void addTopics(List<TopicTiny> topics, OrderBy orderBy) {
        List<Long> tids;
        if (orderBy == OrderBy.BY_HOT) {
            tids = hotTids;
        } else {
            tids = timeTids;
        }

        if (topics != null) {
            if (orderBy == OrderBy.BY_HOT) {
                hotLoadedAt = System.currentTimeMillis();
            } else {
                timeLoadedAt = System.currentTimeMillis();
            }

            for (TopicTiny m : topics) {
                if (!tids.contains(m.getTid())) {
                    tids.add(m.getTid());
                }
                topicsById.put(m.getTid(), m);
            }
        }
    }

    /**
     * Zeroes the order's load time before dropping entries, so the order reads as unloaded even if
     * its list was already empty.
     */
    public void clearOrder(OrderBy orderBy) {
        List<Long> tids;
        List<Long> tidsOther;

        if (orderBy == OrderBy.BY_HOT) {
            tids = hotTids;
            tidsOther = timeTids;
        } else {
            tids = timeTids;
            tidsOther = hotTids;
        }
        if (orderBy == OrderBy.BY_HOT) {
            hotLoadedAt = 0L;
        } else {
            timeLoadedAt = 0L;
        }

        if (tids != null && topicsById != null) {

            // keep topics still listed under the other order
            if (tidsOther != null) {
                // Example: with hot [1,2] and time [2,3], clearing hot removes topic 1 from the
                // map but keeps topic 2.
                for (Long tid : tids) {
                    if (topicsById.containsKey(tid)) {
                        if (!tidsOther.contains(tid)) {
                            topicsById.remove(tid);
                        }
                    }
                }
            }

            tids.clear();
        }
    }

    public void setSection(Section section) {
        this.section = section;
    }

    /**
     * True only for a section at the same level, whose order is loaded and whose box contains the
     * point with its edges included.
     */
    boolean matches(double lat, double lon, OrderBy orderBy, int level) {
        if (level != this.level) {
            return false;
        }

        if (!hasLoaded(orderBy)) {
            return false;
        }

        return lat >= section.getLat1()
                && lat <= section.getLat2()
                && lon >= section.getLon1()
                && lon <= section.getLon2();
    }

    public long getCursor(OrderBy orderBy) {
        return orderBy == OrderBy.BY_HOT ? hotCursor : timeCursor;
    }

    public Section getSection() {
        return section;
    }

    public void replaceTopics(List<TopicTiny> topics, OrderBy orderBy) {
        clearOrder(orderBy);
        addTopics(topics, orderBy);
    }

    /**
     * Between 0 and 2; TopicCache sums it over all sections to count cached lists.
     */
    public int loadedOrderCount() {
        return (hotLoadedAt != 0 ? 1 : 0) + (timeLoadedAt != 0 ? 1 : 0);
    }

    public List<TopicTiny> getTopics(OrderBy orderBy) {
        List<TopicTiny> ms = null;

        List<Long> tids;
        if (orderBy == OrderBy.BY_HOT) {
            tids = hotTids;
        } else {
            tids = timeTids;
        }

        if (tids != null) {
            ms = new ArrayList<TopicTiny>();
            for (Long tid : tids) {
                ms.add(topicsById.get(tid));
            }
        }
        return ms;
    }

    /**
     * Picks the order trimOldest should clear: the only loaded one, or the older of two. Example:
     * hot loaded at 5000 and time at 3000 gives BY_TIME. With neither loaded it returns BY_TIME.
     */
    public OrderBy preferredOrder() {
        return hotLoadedAt == 0 ? OrderBy.BY_TIME
                : timeLoadedAt == 0 ? OrderBy.BY_HOT
                        : hotLoadedAt > timeLoadedAt ? OrderBy.BY_TIME : OrderBy.BY_HOT;
    }

    public boolean hasLoaded(OrderBy orderBy) {
        return OrderBy.BY_HOT == orderBy && hotLoadedAt > 0 || OrderBy.BY_TIME == orderBy
                && timeLoadedAt > 0;
    }

    /**
     * Earliest load time among the loaded orders, or 0 when none is loaded. Example: hot 5000 and
     * time 0 gives 5000.
     */
    public long lastLoadedTime() {
        return (hotLoadedAt == 0 ? timeLoadedAt : (timeLoadedAt == 0 ? hotLoadedAt : Math.min(
                timeLoadedAt,
                hotLoadedAt)));
    }

    public boolean isExpired(OrderBy orderBy) {

        // The config timeout is in seconds, so 60 means 60000 ms. An unloaded order has load time
        // 0 and so reads as expired. An order that is neither BY_HOT nor BY_TIME never expires.
        long timeoutMillis = AppState.getInstance().getConfig().cache_section_timeout * 1000;
        if (orderBy == OrderBy.BY_HOT) {
            return System.currentTimeMillis() - hotLoadedAt > timeoutMillis;
        } else if (orderBy == OrderBy.BY_TIME) {
            return System.currentTimeMillis() - timeLoadedAt > timeoutMillis;
        }

        return false;
    }

    /**
     * Sets only the timestamp, unlike addTopics, so the order counts as loaded without changing
     * its lists.
     */
    public void markLoaded(OrderBy orderBy) {
        if (orderBy == OrderBy.BY_HOT) {
            hotLoadedAt = System.currentTimeMillis();
        } else {
            timeLoadedAt = System.currentTimeMillis();
        }
    }

}
