// Stand-in for the ManNiu SDK's device ability checks.
package com.mn.tools;

import com.mn.bean.restfull.DevicesBean;

public class AbilityTools {

    /**
     * The stand-in cloud reports no protocol abilities, so every device counts as the old protocol.
     */
    public static boolean isNewProtocol(DevicesBean device) {
        return false;
    }
}
