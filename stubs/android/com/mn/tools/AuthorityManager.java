// Stand-in for the ManNiu SDK's authority store: keeps the authority of shared devices by serial number.
package com.mn.tools;

import java.util.HashMap;
import java.util.Map;

public class AuthorityManager {
    private static final Map<String, Integer> authorities = new HashMap<String, Integer>();

    public static synchronized void setDevAuthority(String sn, int authority) {
        authorities.put(sn, authority);
    }
}
