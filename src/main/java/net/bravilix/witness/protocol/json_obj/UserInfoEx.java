/*
 * Holds a user's topic count and favourite-topic count, plus a short preview list for each.
 * Jackson builds the object from JSON and turns it back into JSON. The two append methods put a
 * new topic at the front of its list and keep only the first two entries. They then add one to the
 * matching count, save the whole object through UserInfoRecorder and mark the stored UserInfo as
 * updated. Counts and lists change separately, so a count can be larger than its list.
 */
package net.bravilix.witness.protocol.json_obj;

import android.text.TextUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.bravilix.witness.App;
import net.bravilix.witness.data.manager.AppDataManager;
import net.bravilix.witness.data.db.bean.UserInfo;
import net.bravilix.witness.util.thirdpartyaccount.UserInfoRecorder;

import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.SerializationConfig;

public class UserInfoEx {

    /**
     * 话题总数
     */
    private int topics_count;
    /**
     * 收藏话题总数
     */
    private int fav_topics_count;

    /**
     * 话题列表
     */
    private List<TopicLite1> topics;

    /**
     * 收藏话题
     */
    private List<TopicLite1> fav_topics;

    /**
     * Returns null for null or empty input, and also when Jackson throws while reading. JSON
     * fields with no match in this class are ignored instead of failing.
     */
    public static UserInfoEx parse(String jsonStr) {
        UserInfoEx response = null;
        if (!TextUtils.isEmpty(jsonStr)) {
            ObjectMapper objectMapper = new ObjectMapper();
            objectMapper.configure(SerializationConfig.Feature.WRITE_NULL_MAP_VALUES, false);
            objectMapper.configure(SerializationConfig.Feature.WRITE_EMPTY_JSON_ARRAYS, true);
            objectMapper.configure(SerializationConfig.Feature.WRITE_NULL_PROPERTIES, false);
            objectMapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            try {
                response = objectMapper.readValue(jsonStr, UserInfoEx.class);
            } catch (IOException e) {
                response = null;
                e.printStackTrace();
            }
        }
        return response;
    }

    /**
     * Example: with [A, B], appending C gives [C, A, B], then index 2 (B) is removed, leaving [C,
     * A]. The count still rises by one, so it tracks a running total rather than the list length.
     */
    public void appendFav(TopicLite1 topic) {
        if (fav_topics == null) {
            fav_topics = new ArrayList<TopicLite1>();
        }
        fav_topics.add(0, topic);
        if (fav_topics.size() > 2) {
            fav_topics.remove(2);
        }
        fav_topics_count++;
        // Saving comes before the timestamp update, so the saved copy already holds the new topic.
        record();
        UserInfo userInfo = AppDataManager.getInstance().getUserInfo();
        if (userInfo != null) {
            userInfo.setLastUpdate();
        }
    }

    /**
     * Same front-insert and two-entry trim as appendFav, applied to the user's own topics.
     */
    public void appendTopic(TopicLite1 topic) {
        if (topics == null) {
            topics = new ArrayList<TopicLite1>();
        }
        topics.add(0, topic);
        if (topics.size() > 2) {
            topics.remove(2);
        }
        topics_count++;
        record();
        UserInfo userInfo = AppDataManager.getInstance().getUserInfo();
        if (userInfo != null) {
            userInfo.setLastUpdate();
        }
    }

    public List<TopicLite1> getFav_topics() {
        return fav_topics;
    }

    public int getFav_topics_count() {
        return fav_topics_count;
    }

    public List<TopicLite1> getTopics() {
        return topics;
    }

    public int getTopics_count() {
        return topics_count;
    }

    public void record() {
        new UserInfoRecorder(App.getContext()).save(this);
    }

    public void setFav_topics(List<TopicLite1> fav_topics) {
        this.fav_topics = fav_topics;
    }

    public void setFav_topics_count(int fav_topics_count) {
        this.fav_topics_count = fav_topics_count;
    }

    public void setTopics(List<TopicLite1> topics) {
        this.topics = topics;
    }

    public void setTopics_count(int topics_count) {
        this.topics_count = topics_count;
    }

    /**
     * Writes JSON with null properties left out and empty lists written as arrays. Returns an
     * empty string if writing fails.
     */
    @Override
    public String toString() {
        ObjectMapper mapper = new ObjectMapper();
        mapper.configure(SerializationConfig.Feature.WRITE_NULL_MAP_VALUES, false);
        mapper.configure(SerializationConfig.Feature.WRITE_EMPTY_JSON_ARRAYS, true);
        mapper.configure(SerializationConfig.Feature.WRITE_NULL_PROPERTIES, false);

        String jsonStr = "";
        try {
            jsonStr = mapper.writeValueAsString(this);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return jsonStr;
    }
}
