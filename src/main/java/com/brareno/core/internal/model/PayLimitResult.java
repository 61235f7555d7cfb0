package com.brareno.core.internal.model;

/**
 * The member's monthly payment limit and what is left of it.
 */
public class PayLimitResult {
}
