// Stand-in for the ManNiu camera cloud favorite point (held by FavoritePointSaveBean; no fields are read).
package com.mn.bean.restfull;

import java.io.Serializable;

public class FavoritePointBean implements Serializable {
    private static final long serialVersionUID = 1L;
}
