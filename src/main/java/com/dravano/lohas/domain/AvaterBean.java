/*
 * Response envelope of code, status and message strings plus a nested data object holding one
 * avatar string.
 */
package com.dravano.lohas.domain;

import java.io.Serializable;

public class AvaterBean implements Serializable {
    public String code;
    public String status;
    public String message;
    public dataBean data;

    public class dataBean implements Serializable {
        public String avatar;
    }
}
