// Stand-in for the ManNiu camera cloud push configuration (held by DevPushConfigBean; no fields are read).
package com.mn.bean.restfull;

import java.io.Serializable;

public class PushconfigBean implements Serializable {
    private static final long serialVersionUID = 1L;
}
