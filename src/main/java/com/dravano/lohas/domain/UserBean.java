/*
 * Serializable holder of public fields for the logged-in user, filled and read directly by other
 * code with no checks or defaults.
 */
package com.dravano.lohas.domain;

import java.io.Serializable;

/**
 * The logged-in user, as the backend sends it and as it is stored under "LOHAS.USERLOGIN".
 */
public class UserBean implements Serializable {
    public String uid;
    public String token;
    public String phone;
    public String nickname;
    public String avatar;
    /**
     * A plain int, so it is 0 when the sender leaves it out.
     */
    public int sex;
    public String sign;
    public String qq_nick;
    public String qq_avatar;
    public String wx_nick;
    public String wx_avatar;
}
