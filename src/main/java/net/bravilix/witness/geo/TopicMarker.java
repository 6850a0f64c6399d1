/*
 * Wraps one map object for a topic, so callers can treat AMap and Google Maps objects alike. The
 * marker field holds a plain Object, and each method tests it with instanceof before calling the
 * matching API. The class also carries a level, the topic, and an optional position that, once
 * set, is copied into the topic's E6 coordinates.
 */
package net.bravilix.witness.geo;

import com.amap.api.maps.model.GroundOverlay;
import com.amap.api.maps.model.Marker;

import net.bravilix.witness.protocol.json_obj.TopicLite;

public class TopicMarker {
    protected Object marker;
    int level = 4;
    TopicLite topic;
    GeoPoint position;

    boolean draggable = false;
    public TopicMarker() {

    }

    public TopicMarker(TopicLite topic) {
        this.topic = topic;
    }

    public TopicMarker(TopicLite topic, int level) {
        this(topic);
        this.level = level;
    }

    public Object getMarker() {
        return marker;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setMarker(Object marker) {
        this.marker = marker;
    }

    /**
     * When a topic is held, position must not be null. Its coordinates are truncated to E6
     * integers; for example, latitude 31.2304567 becomes 31230456.
     */
    public void setPosition(GeoPoint position) {
        this.position = position;
        if (getTopic() != null) {
            getTopic().setLatE6((int) (position.getLatitude() * 1e6));
            getTopic().setLonE6((int) (position.getLongitude() * 1e6));
        }
    }

    public void setTopic(TopicLite topic) {
        this.topic = topic;
    }

    /**
     * The flag is stored even when no marker is held. A held marker of either map type is updated,
     * and any other object is left unchanged.
     */
    public void setDraggable(boolean draggable) {
        this.draggable = draggable;
        if (marker != null) {
            if (marker instanceof Marker) {
                ((Marker)marker).setDraggable(draggable);
            }
            else if (marker instanceof com.google.android.gms.maps.model.Marker) {
                ((com.google.android.gms.maps.model.Marker)marker).setDraggable(draggable);
            }
        }
    }

    public TopicLite getTopic() {
        return topic;
    }

    /**
     * Prefers the explicit position; otherwise it builds a new GeoPoint from the topic's lon and
     * lat on each call. Returns null when neither is held.
     */
    public GeoPoint getPosition() {
        return position != null ? position : getTopic() != null ? new GeoPoint(getTopic().getLon(), getTopic().getLat()) : null;
    }

    public int getLevel() {
        return level;
    }

    /**
     * Does nothing when no marker, or an object that is not a Marker, is held.
     */
    public void showInfo() {
        if (marker instanceof Marker) {
            ((Marker)marker).showInfoWindow();
        }
        else if (marker instanceof com.google.android.gms.maps.model.Marker) {
            ((com.google.android.gms.maps.model.Marker)marker).showInfoWindow();
        }
    }

    /**
     * GroundOverlay is handled here but not in showInfo() or setDraggable(). The marker field is
     * kept after removal.
     */
    public void remove() {
        if (marker instanceof Marker) {
            ((Marker)marker).remove();
        }
        else if (marker instanceof com.google.android.gms.maps.model.Marker) {
            ((com.google.android.gms.maps.model.Marker)marker).remove();
        }
        else if (marker instanceof com.google.android.gms.maps.model.GroundOverlay) {
            ((com.google.android.gms.maps.model.GroundOverlay)marker).remove();
        }
        else if (marker instanceof GroundOverlay) {
            ((GroundOverlay)marker).remove();
        }
    }

    /**
     * Uses getPosition(), so the topic's coordinates appear when no position was set.
     */
    @Override public String toString() {
        return "t:" + level + ",p:" + getPosition() + ",d:" + topic;
    }
}
