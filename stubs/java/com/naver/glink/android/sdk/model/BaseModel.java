// Part of the cafe SDK replacement (see Glink): the base of the cafe's data types.
package com.naver.glink.android.sdk.model;

public abstract class BaseModel {
}
