// Stand-in for Glide's transition type, as the code names it; no transition is played.
package com.bumptech.glide.p.k;

public interface b_2<R> {
}
