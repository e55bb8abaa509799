/*
 * Raises and enlarges the card under the user's finger while a ViewPager scrolls, and moves that
 * emphasis to the neighbouring card as the swipe goes on. The constructor registers the object as
 * a page-change listener. On every scroll frame, onPageScrolled reads cards and the base elevation
 * from the QuestionPagerInterface adapter. enableScaling animates the current card when scaling is
 * switched on or off, and the flag it stores decides whether onPageScrolled also sets scale. The
 * previous offset is kept between frames to tell the swipe direction.
 */
package pellerix.sat.helpers;

import android.view.View;

import androidx.cardview.widget.CardView;
import androidx.viewpager.widget.ViewPager;

import pellerix.sat.interfaces.QuestionPagerInterface;

public class QuestionsShadowTransformer implements ViewPager.OnPageChangeListener, ViewPager.PageTransformer {

    private ViewPager mViewPager;
    private QuestionPagerInterface mAdapter;
    /**
     * Offset from the previous onPageScrolled frame; comparing it with the new offset tells which
     * way the swipe moves.
     */
    private float mLastOffset;
    private boolean mScalingEnabled;

    public QuestionsShadowTransformer(ViewPager viewPager, QuestionPagerInterface adapter) {

        mViewPager = viewPager;
        mViewPager.addOnPageChangeListener(this);

        mAdapter = adapter;


    }

    /**
     * Animates only on a real change of state; calling it with the value already stored just
     * rewrites the flag. Growing targets scale 1.1, which matches what onPageScrolled sets at
     * offset zero.
     */
    public void enableScaling(boolean enable) {
        if (mScalingEnabled && !enable) {
            // shrink main card

            CardView currentCard = mAdapter.getCardViewAt(mViewPager.getCurrentItem());
            if (currentCard != null) {

                currentCard.animate().scaleY(1);
                currentCard.animate().scaleX(1);
            }

        } else if (!mScalingEnabled && enable) {
            // grow main card
            if (mAdapter.getCount() > 0) {

                CardView currentCard = mAdapter.getCardViewAt(mViewPager.getCurrentItem());

                if (currentCard != null) {

                    currentCard.animate().scaleY(1.1f);
                    currentCard.animate().scaleX(1.1f);
                }
            }
        }

        mScalingEnabled = enable;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        int realCurrentPosition;
        int nextPosition;
        float baseElevation = mAdapter.getBaseElevation();
        float realOffset;
        // Example: last offset 0.6, now 0.4 at position 1 gives current card 2, next card 1 and
        // realOffset 0.6.
        boolean goingLeft = mLastOffset > positionOffset;

        // If we're going backwards, onPageScrolled receives the last position
        // instead of the current one
        if (goingLeft) {
            realCurrentPosition = position + 1;
            nextPosition = position;
            realOffset = 1 - positionOffset;
        } else {
            nextPosition = position + 1;
            realCurrentPosition = position;
            realOffset = positionOffset;
        }

        // Avoid crash on overscroll
        if (nextPosition > mAdapter.getCount() - 1
                || realCurrentPosition > mAdapter.getCount() - 1) {
            return;
        }

        CardView currentCard = mAdapter.getCardViewAt(realCurrentPosition);

        if (currentCard != null) {

            if (mScalingEnabled) {
                // Scale falls from 1.1 at realOffset 0 to 1.0 at 1. At realOffset 0.3 it is 1.07
                // here and 1.03 for the next card.
                currentCard.setScaleX((float) (1 + 0.1 * (1 - realOffset)));
                currentCard.setScaleY((float) (1 + 0.1 * (1 - realOffset)));
            }

            // Elevation runs from 8 × base at realOffset 0 down to base at 1, and the next card
            // mirrors it. With base 2 and realOffset 0.3 this gives 11.8 here and 6.2 for the next
            // card.
            float currentElevation = baseElevation + (7.0f * baseElevation * (1 - realOffset));


            // A negative base elevation gives a negative value here, which is then not applied.
            if (currentElevation >= 0) {
                currentCard.setCardElevation(currentElevation);

            }


        }

        CardView nextCard = mAdapter.getCardViewAt(nextPosition);

        // We might be scrolling fast enough so that the next (or previous) card
        // was already destroyed or a card from a random position is now in
        // the previous (or next) position.
        // This is why we need to make sure that we keep also this card elevated.
        if (nextCard != null) {

            if (mScalingEnabled) {
                nextCard.setScaleX((float) (1 + 0.1 * realOffset));
                nextCard.setScaleY((float) (1 + 0.1 * realOffset));
            }

            float nextElevation = baseElevation + (7.0f * baseElevation * realOffset);

            if (nextElevation >= 0) {
                nextCard.setCardElevation(nextElevation);

            }
        }

        // Stored only after both cards are updated, so the next frame compares against this one.
        mLastOffset = positionOffset;
    }

    @Override
    public void onPageSelected(int i) {

    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    /**
     * The transformer callback is left empty; all effects come from onPageScrolled.
     */
    @Override
    public void transformPage(View view, float v) {

    }
}
