/*
 * Both public methods go through highlight: a short toast with the prompt, and a red background on
 * the box. Nothing here resets the red. LoginActivityTest checks both prompt texts word for word.
 */
package utils;

import android.content.Context;
import android.graphics.Color;
import android.widget.Toast;

import net.igenius.customcheckbox.CustomCheckBox;

// Tells the user which box to tick and marks it.
public class CheckBoxHelper {
    public static void highlightRulesCheckBox(Context context, CustomCheckBox checkBox) {
        highlight(context, checkBox, "Please accept the rules (Terms and conditions)");
    }

    public static void highlightAgeCheckBox(Context context, CustomCheckBox checkBox) {
        highlight(context, checkBox, "Please confirm that you are 18+");
    }

    private static void highlight(Context context, CustomCheckBox checkBox, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        checkBox.setBackgroundColor(Color.RED);
    }
}
