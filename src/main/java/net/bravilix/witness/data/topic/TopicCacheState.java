/*
 * Carries the state of one tiny-topic lookup: the request, its status, the chosen sort and the
 * sections found. Setting any status other than Ready discards the sections. mergeTopics
 * interleaves the sections' lists, read in the current sort, into one list.
 */
package net.bravilix.witness.data.topic;

import java.util.ArrayList;
import java.util.List;

import com.fenlevo.utils.FileLogger;
import net.bravilix.witness.common.OrderBy;
import net.bravilix.witness.protocol.bean.TopicTinyListRequest;
import net.bravilix.witness.protocol.json_obj.TopicTiny;

public class TopicCacheState {
    private List<CachedSection> sections;
    private TopicTinyListRequest request;

    private TopicCacheStatus status;
    private OrderBy sort;

    public TopicCacheStatus getStatus() {
        return status;
    }

    public void setSections(List<CachedSection> sections) {
        this.sections = sections;
    }

    public void setSort(OrderBy sort) {
        this.sort = sort;
    }

    public void setStatus(TopicCacheStatus status) {
        this.status = status;
        FileLogger.debug("TopicCache", "setStatus:" + status);
        if (TopicCacheStatus.Ready != status) {
            sections = null;
        }
    }

    public void setRequest(TopicTinyListRequest request) {
        this.request = request;
    }

    public List<CachedSection> getSections() {
        return sections;
    }

    /**
     * Returns an empty list when there are no sections, and skips sections whose list is null.
     * Holds the sections list's own lock while reading. Any sort other than BY_HOT reads the time
     * lists.
     */
    public List<TopicTiny> mergeTopics() {
        List<TopicTiny> results = new ArrayList<TopicTiny>();
        if (sections == null || sections.size() == 0) {
            return results;
        }

        synchronized (sections) {
            @SuppressWarnings("unchecked")
            List<TopicTiny>[] sectionTopics = new List[sections.size()];

            for (int i = 0; i < sections.size(); i++) {
                List<TopicTiny> c = sections.get(i).getTopics(sort);
                sectionTopics[i] = c;

                FileLogger.debug("TopicCache",
                        "count[" + i + "]" + (c == null ? "null" : c.size() + ""));
            }

            // interleave the sections' topics round-robin
            boolean done = false;
            int idx = 0;
            // Round idx takes the idx-th topic of each section, and the loop ends on the first
            // round that adds none. Example: A [a1,a2,a3] and B [b1] give a1, b1, a2, a3. A topic
            // listed in two sections appears twice.
            while (!done) {
                done = true;
                for (int i = 0; i < sectionTopics.length; i++) {
                    List<TopicTiny> topics = sectionTopics[i];
                    if (topics != null && idx < topics.size()) {
                        done = false;
                        results.add(topics.get(idx));
                    }
                }
                idx++;
            }

            FileLogger.debug("TopicCache", "count all" + results.size());
        }

        return results;
    }

    public TopicTinyListRequest getRequest() {
        return request;
    }

}
