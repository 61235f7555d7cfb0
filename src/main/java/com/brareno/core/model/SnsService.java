package com.brareno.core.model;

/** SNS providers a member can sign in with; guest is the device-bound guest account. */
public enum SnsService {
    google, naver, facebook, guest
}
