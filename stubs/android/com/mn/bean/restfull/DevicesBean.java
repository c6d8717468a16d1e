// Stand-in for the ManNiu camera cloud device: serial number, who shared it (null when own) and authority.
package com.mn.bean.restfull;

import java.io.Serializable;

public class DevicesBean implements Serializable {
    private static final long serialVersionUID = 1L;
    private String sn;
    private String from;
    private int authority;

    public String getSn() {
        return sn;
    }

    public String getFrom() {
        return from;
    }

    public int getAuthority() {
        return authority;
    }
}
