/*
 * Ranks the levels by number, from ERROR at 0 up to VERBOSE at 4.
 */
package com.fenlevo.utils;

/**
 * Log levels; FileLogger writes a line when its level is at least the line's value.
 */
public enum LogLevel {
    ERROR(0), WARN(1), INFO(2), DEBUG(3), VERBOSE(4);

    public final int value;

    LogLevel(int value) {
        this.value = value;
    }
}
