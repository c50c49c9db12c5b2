// Stand-in for Glide's entry point under the short names the code calls: t(context) starts a
// request manager, j() asks for a Bitmap (see h.java).
package com.bumptech.glide;

import android.content.Context;

public class b_2 {

    public static b_2 t(Context context) {
        return new b_2();
    }

    public h j() {
        return new h();
    }
}
