/*
 * A new formatter is built on each call from arg in the app's locale; a malformed pattern throws
 * IllegalArgumentException.
 */
package app.style;

import java.text.SimpleDateFormat;
import java.util.Date;

import app.display.LocaleUtils;

/** The date, in the token's pattern */
public final class TimeToken implements TokenResolver {
    public final Date date;

    public TimeToken(Date date) {
        this.date = date;
    }

    @Override
    public String resolve(String arg) {
        return new SimpleDateFormat(arg, LocaleUtils.getLocale()).format(date);
    }
}
