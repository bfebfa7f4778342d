/*
 * One guest entry holding a tenant name and an INFANTS string.
 */
package com.dravano.lohas.domain;

import java.io.Serializable;

public class RoomInfor implements Serializable {
    public String tenant_name;
    public String INFANTS;

    /**
     * The no-argument constructor leaves both fields null.
     */
    public RoomInfor() {

    }
    /**
     * infants is stored in INFANTS.
     */
    public RoomInfor(String tenant, String infants) {
        this.tenant_name = tenant;
        INFANTS = infants;
    }
}
