/*
 * Serializable holder of a version string, an int named force and a URL.
 */
package com.dravano.lohas.domain;

import java.io.Serializable;

public class Version implements Serializable {
    public String version;
    public int force;
    public String url;
}
