package com.brareno.core.model.purchase;

/** Use type of an in-app item as the server registers it. */
public enum ProductType {
    CONSUMABLE, SUBSCRIPTION
}
