/*
 * Response envelope of status, code and message plus a nested data object holding one image
 * string.
 */
package com.dravano.lohas.domain;

import java.io.Serializable;

public class Feedback implements Serializable {

    public String status;
    public String code;
    public String message;
    public norBean data;

    public class norBean implements Serializable {
        public String image;
    }
}
