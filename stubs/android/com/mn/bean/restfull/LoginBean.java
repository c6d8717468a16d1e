// Stand-in for the ManNiu camera cloud login reply: BaseBean plus the access token.
package com.mn.bean.restfull;

public class LoginBean extends BaseBean {
    private static final long serialVersionUID = 1L;
    private String access_token;

    public String getAccess_token() {
        return access_token;
    }
}
