package com.brareno.core.model;

/** Identity provider of a member: the publisher's own account or an SNS one. */
public enum PPMemberIdpType {
    brareno, sns, guest
}
