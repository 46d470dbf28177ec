package app.style;

import android.content.Context;

/** The string resource named by the token, in the app's language */
public final class LocaleToken implements TokenResolver {
    public final Context context;

    public LocaleToken(Context context) {
        this.context = context;
    }

    @Override
    public String resolve(String arg) {
        int id = context.getResources().getIdentifier(arg, "string", context.getPackageName());
        return id != 0 ? context.getString(id) : arg;
    }
}
