package app.sticker;

import com.calvotor.daguerre.sticker.VideoStickerObj;

/** The editor the sticker panel adds picked stickers to. */
public interface PanelHost {
    void addSticker(VideoStickerObj obj);
}
