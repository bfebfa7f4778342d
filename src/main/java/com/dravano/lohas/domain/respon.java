/*
 * Serializable pair of public string fields, code and message, with no logic of its own.
 */
package com.dravano.lohas.domain;

import java.io.Serializable;

/**
 * The envelope of a plain-text answer: code "200" is success.
 */
public class respon implements Serializable {
    public String code;
    public String message;
}
