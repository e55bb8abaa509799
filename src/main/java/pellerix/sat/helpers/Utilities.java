/*
 * Two display helpers driven by a Context: one shows the screen density and a label for its range
 * as toasts, and the other pulls URL-like tokens out of a text.
 */
package pellerix.sat.helpers;

import android.content.Context;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utilities {

    Context context;

    public Utilities(Context context) {

        this.context = context;
    }

    public void toastDensityOfDisplay() {
        float density = context.getResources().getDisplayMetrics().density;
        Toast.makeText(context, "aaa:"+density, Toast.LENGTH_LONG).show();
        // A density of 0.75 shows only the first toast. A density such as 2.625 falls in the 2.0
        // to 3.0 range and shows "Low display", and anything above 3.0 shows "else".
        if (density == 0.75f){

        }
        else if (density >= 1.0f && density < 1.5f)
            Toast.makeText(context, "MDPI display", Toast.LENGTH_LONG).show();
        else if (density == 1.5f)
            Toast.makeText(context, "HDPI display", Toast.LENGTH_LONG).show();
        else if (density > 1.5f && density <= 2.0f)
            Toast.makeText(context, "XHDPI display", Toast.LENGTH_LONG).show();
        else if (density > 2.0f && density <= 3.0f)
            Toast.makeText(context, "Low display", Toast.LENGTH_LONG).show();
        else Toast.makeText(context, "else", Toast.LENGTH_LONG).show();
    }

    public void listAllImages(String text) {

        List<String> tokens = new ArrayList<String>();
        text = text.replaceAll("\\\\", "");
        Pattern urlPattern = Pattern.compile(
                "(http|https|ftp|ftps)\\:\\/\\/[a-zA-Z0-9\\-\\.]+\\.[a-zA-Z]{2,3}(\\/\\S*)?");



        Matcher matcherUrl = urlPattern.matcher(text);
        while (matcherUrl.find()) {
            tokens.add(matcherUrl.group().replaceAll("\\$", "").replaceAll("\\}", ""));
        }
        for (String temp: tokens) {
        }

    }
}
