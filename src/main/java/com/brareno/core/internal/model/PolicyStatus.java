package com.brareno.core.internal.model;

/**
 * The member's agreement state of the publisher's policies.
 */
public class PolicyStatus {
}
