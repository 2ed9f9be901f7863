package androidx.core.graphics.drawable;

/**
 * Stand-in for AndroidX's IconCompat, whose constructor and mObj1 are package-private in the
 * served library: an icon's type and its object, a Bitmap for TYPE_BITMAP.
 */
public class IconCompat {
    public static final int TYPE_BITMAP = 1;

    public final int mType;
    public Object mObj1;

    public IconCompat(int type) {
        mType = type;
    }
}
