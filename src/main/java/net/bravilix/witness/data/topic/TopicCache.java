/*
 * Holds the app's topic caches. Per-section tiny topic lists live in CachedSection objects. Lite
 * lists for hot, time, favourite and own topics are built on first use. LRU caches of lite and
 * full topics are sized from config. putTinyTopics evicts before storing, counting each loaded
 * order of each section against cache_section_count and trimming the least recently loaded ones.
 * findSections looks up the sections under the four corners of a viewport and reports whether all
 * four were found. clear drops everything, so the getters start fresh.
 */
package net.bravilix.witness.data.topic;

import android.support.v4.util.LruCache;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import com.fenlevo.utils.FileLogger;
import net.bravilix.witness.common.OrderBy;
import net.bravilix.witness.data.RefreshListHolder;
import net.bravilix.witness.data.manager.AppState;
import net.bravilix.witness.protocol.json_obj.Section;
import net.bravilix.witness.protocol.json_obj.Topic;
import net.bravilix.witness.protocol.json_obj.TopicLite;
import net.bravilix.witness.protocol.json_obj.TopicLite1;
import net.bravilix.witness.protocol.json_obj.TopicTiny;

public class TopicCache {
    List<CachedSection> sections;

    /**
     * Limit on loaded orders summed over all sections, not on the number of sections.
     */
    int maxSections;

    RefreshListHolder<TopicLite1> timeLiteCache;

    RefreshListHolder<TopicLite1> hotLiteCache;

    RefreshListHolder<TopicLite1> favoriteTopics;

    RefreshListHolder<TopicLite1> myTopics;

    LruCache<Long, TopicLite> topicLiteCache;

    LruCache<Long, Topic> topicCache;

    TopicCacheState state;

    public TopicCache() {
        maxSections = AppState.getInstance().getConfig().cache_section_count;
        sections = Collections.synchronizedList(new ArrayList<CachedSection>());
        topicLiteCache = new LruCache<Long, TopicLite>(AppState.getInstance().getConfig().cache_topic_lite_count);
        topicCache = new LruCache<Long, Topic>(AppState.getInstance().getConfig().cache_topic_count);

        state = new TopicCacheState();
    }

    /**
     * Returns the first match in list order. The parameters come as lon then lat and are swapped
     * when passed to matches.
     */
    private CachedSection findSection(double lon, double lat, OrderBy orderBy, int level) {
        CachedSection cachedSection = null;
        for (int i = 0; i < sections.size(); i++) {
            CachedSection sector = sections.get(i);
            if (sector.matches(lat, lon, orderBy, level)) {
                cachedSection = sector;
                break;
            }
        }
        return cachedSection;
    }

    /**
     * Each pass sorts the sections newest first by lastLoadedTime, then trims the older order of
     * the last one. The section is removed once no order is loaded. Sections with nothing loaded
     * have load time 0, sort last and are removed first. Example: a limit of 4 with counts 2, 2
     * and 1 needs one pass. Every pass lowers the count or removes a section, so the loop ends.
     */
    private void evictTinyCache() {
        FileLogger.debug("TopicCache", "limitTinyCache");

        while (tinyCount() > maxSections) {
            // newest first, so the oldest section ends up last
            Collections.sort(sections, new Comparator() {

                @Override
                public int compare(Object lhs, Object rhs) {
                    CachedSection l = (CachedSection) lhs;
                    CachedSection r = (CachedSection) rhs;
                    return Long.compare(r.lastLoadedTime(), l.lastLoadedTime());
                }
            });

            CachedSection sec = sections.get(sections.size() - 1);
            sec.trimOldest();
            if (sec.loadedOrderCount() == 0) {
                sections.remove(sec);
            }
        }
    }

    /**
     * Sum of loadedOrderCount over all sections; e.g. two sections with both orders and one with a
     * single order give 5.
     */
    private int tinyCount() {
        int count = 0;
        for (int i = 0; i < sections.size(); i++) {
            count += sections.get(i).loadedOrderCount();
        }

        FileLogger.debug("TopicCache", "getTinyCacheSecCount:size=" + sections.size()
                + ",count="
                + count);
        return count;
    }

    /**
     * x values are longitudes and y values are latitudes. complete becomes true only when every
     * corner lies in some loaded section of that level and order. The returned list holds each
     * found section once, so it has 0 to 4 entries.
     */
    public List<CachedSection> findSections(double x1, double y1, double x2, double y2,
            OrderBy orderBy, int level, AtomicBoolean complete) {
        CachedSection sec1 = findSection(x1, y1, orderBy, level);
        CachedSection sec2 = findSection(x1, y2, orderBy, level);
        CachedSection sec3 = findSection(x2, y1, orderBy, level);
        CachedSection sec4 = findSection(x2, y2, orderBy, level);

        complete.set(false);

        if (sec1 != null && sec2 != null && sec3 != null && sec4 != null) {
            complete.set(true);
        }

        List<CachedSection> sections = new ArrayList<CachedSection>();

        addSectionUnique(sections, sec1);
        addSectionUnique(sections, sec2);
        addSectionUnique(sections, sec3);
        addSectionUnique(sections, sec4);

        return sections;
    }

    /**
     * With create true, an unknown id gets a new section that carries only that id and is appended
     * to the list. With create false, null is returned.
     */
    public CachedSection findSectionById(long id, boolean create) {
        CachedSection section = null;

        for (int i = 0; i < sections.size(); i++) {
            CachedSection c = sections.get(i);
            if (c.getSection().getId() == id) {
                section = c;
                break;
            }
        }

        if (create && null == section) {
            section = new CachedSection();
            section.getSection().setId(id);
            sections.add(section);
        }
        return section;
    }

    public RefreshListHolder<TopicLite1> getTimeLiteCache() {
        if (null == timeLiteCache) {
            timeLiteCache = new RefreshListHolder<TopicLite1>();
            timeLiteCache.setHasMore(true);
        }
        return timeLiteCache;
    }

    public Topic getTopic(long tid) {
        return topicCache.get(tid);
    }

    /**
     * Only the hot and time lite lists are updated; the favourite and own lists and the two LRU
     * caches keep their old counts.
     */
    public void setReplyCount(long tid, int replyCount) {
        if (hotLiteCache != null) {
            TopicLite1 hotLite = hotLiteCache.findById(tid);
            if (hotLite != null) {
                hotLite.setReplyCount(replyCount);
            }
        }

        if (timeLiteCache != null) {
            TopicLite1 timeLite = timeLiteCache.findById(tid);
            if (timeLite != null) {
                timeLite.setReplyCount(replyCount);
            }
        }
    }

    /**
     * Eviction runs before the store, so right after it the loaded-order count can be one above
     * maxSections when this call adds a new order.
     */
    public void putTinyTopics(long secId, List<TopicTiny> topics, OrderBy orderBy) {

        evictTinyCache();

        CachedSection sec = findSectionById(secId, true);
        sec.replaceTopics(topics, orderBy);

        //debug
        FileLogger.error("TopicCache", "after put:" + secId + ":" + tinyCount());

        Section s;
        for (int i = 0; i < sections.size(); i++) {
            s = sections.get(i).getSection();
            FileLogger.error("TopicCache", "sec:[" + i + "/" + sections.size() + "]" + s.getId()
                    + ":"
                    + sections.get(i).loadedOrderCount()

                    + "("
                    + s.getLon1()
                    + ","
                    + s.getLat1()
                    + ")-("
                    + s.getLon2()
                    + ","
                    + s.getLat2()
                    + ")");
        }
    }

    public void putLites(List<TopicLite> sublist) {
        if (null != sublist) {
            for (TopicLite m : sublist) {
                topicLiteCache.put(m.getTid(), m);
            }
        }
    }

    /**
     * Duplicates are judged by section id, not object identity; a null section is ignored.
     */
    public void addSectionUnique(List<CachedSection> sections, CachedSection sec) {
        if (null == sec) {
            return;
        }

        for (CachedSection s : sections) {
            if (s.getSection().getId() == sec.getSection().getId()) {
                return;
            }
        }
        sections.add(sec);
    }

    public void putTopic(Topic topic) {
        if (topic != null) {
            topicCache.put(topic.getTid(), topic);
        }
    }

    public RefreshListHolder<TopicLite1> getHotLiteCache() {
        if (null == hotLiteCache) {
            hotLiteCache = new RefreshListHolder<TopicLite1>();
            hotLiteCache.setHasMore(true);
        }
        return hotLiteCache;
    }

    public TopicLite getLite(long tid) {
        return topicLiteCache.get(tid);
    }

    /**
     * The user's favourite topics; built lazily with hasMore set, like the lite lists.
     */
    public RefreshListHolder<TopicLite1> getFavoriteTopics() {
        if (null == favoriteTopics) {
            favoriteTopics = new RefreshListHolder<TopicLite1>();
            favoriteTopics.setHasMore(true);
        }
        return favoriteTopics;
    }

    public RefreshListHolder<TopicLite1> getMyTopics() {
        if (null == myTopics) {
            myTopics = new RefreshListHolder<TopicLite1>();
            myTopics.setHasMore(true);
        }
        return myTopics;
    }

    public LruCache<Long, Topic> getTopicCache() {
        return topicCache;
    }

    public TopicCacheState getState() {
        return state;
    }

    public CachedSection getSection(long section) {
        return findSectionById(section, false);
    }

    /**
     * Nulling the lite lists makes the getters rebuild them with hasMore true on next use.
     */
    public void clear() {
        timeLiteCache = null;
        hotLiteCache = null;
        favoriteTopics = null;
        myTopics = null;
        sections.clear();
        topicLiteCache.evictAll();
        topicCache.evictAll();
    }
}
