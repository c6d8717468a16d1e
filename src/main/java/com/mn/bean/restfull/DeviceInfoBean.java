/*
 * Wraps a single DevicesBean in the field device, read and written through plain accessors.
 */
package com.mn.bean.restfull;

public class DeviceInfoBean extends BaseBean{

	private static final long serialVersionUID = 3904234524620020419L;

	private DevicesBean device;

    public DevicesBean getDevice() {
        return device;
    }

    public void setDevice(DevicesBean device) {
        this.device = device;
    }
}
