package pellerix.sat.adapters;

import antonkozyriatskyi.circularprogressindicator.CircularProgressIndicator;

/**
 * The text in a stats circle: how many of all the questions were answered correctly, wrongly or
 * not at all.
 */
public class ProgressCircleAdapter implements CircularProgressIndicator.ProgressTextAdapter {

    private String type;
    private int all;

    public ProgressCircleAdapter(String type, int all) {
        this.type = type;
        this.all = all;
    }

    @Override
    public String formatText(double currentProgress) {
        String label = "correct";
        if (type.equals("wrongAnsweredStat")) {
            label = "wrong";
        } else if (type.equals("notAnsweredStat")) {
            label = "not answered";
        }
        return (int) currentProgress + "/" + all + " " + label;
    }
}
