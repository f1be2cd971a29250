/*
 * Keys only. Calls made through AppFlags reach the inherited static SharedPrefs methods.
 */
package utils;

// Flags the login screen keeps, in the app's preferences file.
public class AppFlags extends SharedPrefs {
    public static final String RULES_ACCEPTED = "RULES_ACCEPTED";
    public static final String AGE_CONFIRMED = "AGE_CONFIRMED";
    public static final String SHOW_TERMS_DIALOG = "SHOW_TERMS_DIALOG";
}
