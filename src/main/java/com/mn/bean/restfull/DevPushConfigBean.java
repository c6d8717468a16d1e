/*
 * Holds one PushconfigBean alongside whatever BaseBean provides, exposed through a plain getter
 * and setter.
 */
package com.mn.bean.restfull;

public class DevPushConfigBean extends BaseBean {
	private static final long serialVersionUID = -5306166009618487110L;
	private PushconfigBean pushconfig;

    public PushconfigBean getPushconfig() {
        return pushconfig;
    }

    public void setPushconfig(PushconfigBean pushconfig) {
        this.pushconfig = pushconfig;
    }
}
