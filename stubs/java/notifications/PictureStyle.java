package notifications;

import androidx.core.graphics.drawable.IconCompat;

/**
 * Stand-in for a big-picture notification style: the picture shown when expanded.
 */
public class PictureStyle {
    public IconCompat picture;
}
