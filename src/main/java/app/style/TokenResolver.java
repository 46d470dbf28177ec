package app.style;

/**
 * Gives the text for a style text token, e.g. [SHOT_TIME(yyyy.MM.dd)] with arg "yyyy.MM.dd".
 */
public interface TokenResolver {
    String resolve(String arg);
}
