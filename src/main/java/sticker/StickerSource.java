package sticker;

/**
 * Where a sticker's files come from: a downloaded pack, the assets (prefabricated or
 * watermark), or the app's resources.
 */
public enum StickerSource {
    Cloud,
    Prefabricated,
    Watermark,
    BuiltIn
}
