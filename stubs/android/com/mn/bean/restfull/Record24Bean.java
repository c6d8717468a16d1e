// Stand-in for the ManNiu camera cloud 24-hour record entry (held by Record24AlarmBean; no fields are read).
package com.mn.bean.restfull;

import java.io.Serializable;

public class Record24Bean implements Serializable {
    private static final long serialVersionUID = 1L;
}
