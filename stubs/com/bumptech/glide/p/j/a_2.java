// Stand-in for Glide's custom target under the short names the code calls: b loaded, c failed,
// f cleared.
package com.bumptech.glide.p.j;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.p.k.b_2;

public abstract class a_2<T> {

    public abstract void b(T resource, b_2<? super T> transition);

    public void c(Drawable errorDrawable) {
    }

    public abstract void f(Drawable placeholder);
}
