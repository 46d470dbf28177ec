/*
 * Static one-line wrappers around platform constructors and HTML parsing, plus two methods that do
 * nothing.
 */
package app.core;

import android.media.MediaCodec;
import android.os.LocaleList;
import android.text.Html;
import android.text.Spanned;

import java.util.Locale;

public abstract class ApiHelper {
    public static MediaCodec.CryptoInfo.Pattern createCryptoPattern(int blocksToEncrypt, int blocksToSkip) {
        return new MediaCodec.CryptoInfo.Pattern(blocksToEncrypt, blocksToSkip);
    }

    public static LocaleList createLocaleList(Locale[] locales) {
        return new LocaleList(locales);
    }

    public static Spanned parseHtml(String source) {
        // Passes a fixed flags value to the platform parser in place of a caller-chosen mode.
        return Html.fromHtml(source, 63);
    }

    public static void prepareNoOp() {}

    public static void release() {}
}
