/*
 * Search request for a picket trip: start and arrival city codes and names, start and back dates,
 * the picketevel_cn and picketevel_foreign cabin levels, and round-trip and international flags.
 */
package com.dravano.lohas.domain;

import java.io.Serializable;

public class PicketIntentBean implements Serializable {
    public String startcity_code;
    public String arrivecity_code;
    public String startdate;
    public String backdate;
    public String startcity_name;
    public String arrivecity_name;

    public String picketevel_cn;///0经济舱1商务舱2头等舱
    public String picketevel_foreign;///0经济舱1商务舱2头等舱

    public boolean isGoAndBack;//是否往返
    public boolean isInternational;//是否国内

}
