/*
 * Lifecycle of a TopicCacheState lookup: loading, ready, or failed.
 */
package net.bravilix.witness.data.topic;

public enum TopicCacheStatus {
    Loading, Ready, Fail
}
