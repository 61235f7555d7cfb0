package com.brareno.core.internal.model;

import com.brareno.core.model.YN;

/**
 * Identity certification state of the member: whether it is registered.
 */
public class PersonCert {

    private YN regYn;

    public YN getRegYn() {
        return regYn;
    }

    public void setRegYn(YN regYn) {
        this.regYn = regYn;
    }
}
