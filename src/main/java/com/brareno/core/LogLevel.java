package com.brareno.core;

/**
 * SDK log level, set by the log_level property (0 DEBUG, 1 ERROR).
 */
public enum LogLevel {
    DEBUG, ERROR
}
