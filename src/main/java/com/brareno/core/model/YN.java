package com.brareno.core.model;

/** A yes/no flag as the server sends it. */
public enum YN {
    Y, N
}
