/*
 * Holds three references of any type; the constructor sets each one, and none can be reassigned.
 */
package app.display;

/**
 * Three values held together.
 */
public final class ReplaceSpan {
    public final Object first;
    public final Object second;
    public final Object third;

    public ReplaceSpan(Object first, Object second, Object third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }
}
