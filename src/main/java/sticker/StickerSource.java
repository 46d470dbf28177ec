package sticker;

/**
 * Where a sticker's files come from: a downloaded pack, the assets (prefabricated or
 * watermark), the app's resources, a GIF site's URL or a downloaded emoji animation.
 */
public enum StickerSource {
    Cloud,
    Prefabricated,
    Watermark,
    BuiltIn,
    Giphy,
    Noto
}
