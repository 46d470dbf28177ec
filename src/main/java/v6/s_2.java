package v6;

/**
 * An item dragged over the menu panel.
 */
public class s_2 {
}
