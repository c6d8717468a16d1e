// Stand-in for the ManNiu camera cloud reply base: result code (2000 = ok) and message.
package com.mn.bean.restfull;

import java.io.Serializable;

public class BaseBean implements Serializable {
    private static final long serialVersionUID = 1L;
    private int code;
    private String msg;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
