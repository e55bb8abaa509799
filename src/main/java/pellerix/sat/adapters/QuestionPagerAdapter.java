/*
 * Feeds a ViewPager one small numbered card per question. questions, cards and statuses are
 * parallel lists indexed by position. addCardItem grows all three, and updateStatus records a
 * status and recolours the card if it is on screen. instantiateItem and destroyItem create and
 * drop cards as the pager scrolls. setViewPager must be called before any card is tapped, since a
 * tap moves the pager to that card.
 */
package pellerix.sat.adapters;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import pellerix.sat.interfaces.QuestionPagerInterface;
import pellerix.sat.models.Question;
import pellerix.sat.models.Quiz;

import java.util.ArrayList;

/**
 * The strip of numbered question cards above the question. A card is coloured by its status
 * (above 0 correct, 0 wrong, -1 not answered); a tapped card opens its question.
 */
public class QuestionPagerAdapter extends PagerAdapter implements QuestionPagerInterface {

    private Quiz quiz;
    private ViewPager viewPager;
    private ArrayList<Question> questions = new ArrayList<>();
    private ArrayList<CardView> cards = new ArrayList<>();
    /**
     * Null means no status has been set yet, so the card keeps CardView's default colour.
     */
    private ArrayList<Integer> statuses = new ArrayList<>();
    /**
     * This is 0 until the first card is built; after that it holds that card's elevation.
     */
    private float baseElevation;

    public QuestionPagerAdapter(Quiz quiz) {
        this.quiz = quiz;
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
    }

    /**
     * The null slots keep the three lists the same length. As with any PagerAdapter, items added
     * after the adapter is attached appear only after notifyDataSetChanged.
     */
    public void addCardItem(Question question) {
        questions.add(question);
        cards.add(null);
        statuses.add(null);
    }

    public Question getDataAt(int position) {
        return questions.get(position);
    }

    /**
     * The status is stored even when the card is off screen, so instantiateItem colours the card
     * when it is made again. position must be below getCount, or set throws.
     */
    public void updateStatus(int position, int status) {
        statuses.set(position, status);
        if (cards.get(position) != null) {
            colourCard(cards.get(position), status);
        }
    }

    @Override
    public float getBaseElevation() {
        return baseElevation;
    }

    @Override
    public CardView getCardViewAt(int position) {
        return cards.get(position);
    }

    @Override
    public int getCount() {
        return questions.size();
    }

    @Override
    public float getPageWidth(int position) {
        // Each card takes a fifth of the pager's width, so five show at once.
        return 0.2f;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        CardView card = new CardView(container.getContext());
        card.setUseCompatPadding(true);
        TextView number = new TextView(container.getContext());
        number.setGravity(Gravity.CENTER);
        number.setTextColor(Color.parseColor("#212121"));
        // Numbers start at 1, so position 0 shows "1".
        number.setText(String.valueOf(position + 1));
        card.addView(number, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The elevation is read once, from the first card built, and later cards reuse it.
        if (baseElevation == 0) {
            baseElevation = card.getCardElevation();
        }
        // With compat padding on, the card reserves room for a shadow up to this maximum. For
        // example, a base elevation of 2 allows 16.
        card.setMaxCardElevation(baseElevation * 8);
        if (statuses.get(position) != null) {
            colourCard(card, statuses.get(position));
        }
        card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewPager.setCurrentItem(position);
            }
        });
        container.addView(card);
        // Recorded so that updateStatus can recolour the card while it is shown.
        cards.set(position, card);
        return card;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
        // Cleared so that updateStatus does not paint a removed card. The status stays in statuses
        // for the next instantiateItem.
        cards.set(position, null);
    }

    private void colourCard(CardView card, int status) {
        if (status > 0) {
            card.setCardBackgroundColor(Color.parseColor("#C8E6C9"));
        } else if (status == 0) {
            card.setCardBackgroundColor(Color.parseColor("#FFCDD2"));
        } else {
            card.setCardBackgroundColor(Color.parseColor("#FFF9C4"));
        }
    }
}
