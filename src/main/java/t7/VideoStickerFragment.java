package t7;

import app.sticker.StickerPickFragment;

/**
 * Sticker menu of the video editor.
 */
public final class VideoStickerFragment extends StickerPickFragment {
    public boolean enabled = true;

    // lets stickers be picked again
    public final void p(boolean value) {
        enabled = value;
    }
}
