package com.brareno.core.internal.model;

/**
 * Answer of the email and nickname duplicate checks.
 */
public enum MemberAttirbuteDupCheckResult {
    AVAILABLE, DUPLICATED
}
