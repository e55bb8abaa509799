package pellerix.sat.interfaces;

import androidx.cardview.widget.CardView;

/**
 * What the shadow transformer needs from the pager's adapter: the question cards and their
 * resting elevation.
 */
public interface QuestionPagerInterface {

    float getBaseElevation();

    CardView getCardViewAt(int position);

    int getCount();
}
