// Stand-in for Glide's disk cache strategy under the short names the code calls; a is "all".
package com.bumptech.glide.load.o;

public final class j {
    public static final j a = new j();
}
