/*
 * Lists the user's cards followed by one fixed hint row, using two view types. getItemCount adds
 * one to the card count, and getItemViewType marks the last position as the hint, so
 * onCreateViewHolder inflates either a card layout or the hint layout and onBindViewHolder fills
 * it. Tapping a card's score area starts GetPriceActivity with the card id and the CARD type.
 * Tapping the card body opens a fixed web address. The hint text is HTML with one span coloured
 * from a theme attribute.
 */
package com.evvadex.insplay.adapters.balance;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.max.insplay.R;
import com.evvadex.insplay.network.model.balance.Cards;
import com.evvadex.insplay.ui.activities.balance_activities.GetPriceActivity;

public class CardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    private Cards mCards;

    public static class CardRecyclerViewHolder extends RecyclerView.ViewHolder {
        public TextView mNumberTextView;
        public View mBalanceScore;
        public View mBalanceCard;
        public TextView mLimitTextView;
        public TextView mOutTextView;

        public CardRecyclerViewHolder(View itemView) {
            super(itemView);
            mNumberTextView = (TextView) itemView.findViewById(R.id.textView_card_number);
            mBalanceScore = itemView.findViewById(R.id.balance_score);
            mBalanceCard = itemView.findViewById(R.id.balance_card);
            mLimitTextView = (TextView) itemView.findViewById(R.id.textView_limit);
            mOutTextView = (TextView) itemView.findViewById(R.id.textView_out);
        }
    }

    public static class IssueRecyclerViewHolder extends RecyclerView.ViewHolder {

        public TextView mTextViewIssue;

        public IssueRecyclerViewHolder(View itemView) {
            super(itemView);
            mTextViewIssue = (TextView) itemView.findViewById(R.id.textView_issue);
        }
    }

    public CardAdapter(Context context, Cards cards) {
        mContext = context;
        mCards = cards;
    }

    @Override
    public int getItemCount() {
        // With no cards this is 1, so the list still shows the hint row at position 0.
        return mCards.size() + 1;
    }

    /**
     * These values are returned by getItemViewType and switched on in the bind and create methods,
     * so they must stay distinct.
     */
    private final int CARD_HOLDER_TYPE = 0;
    private final int ISSUE_HOLDER_TYPE = 1;

    /**
     * Resolves the theme attribute stringTO to a resource id and reads that string for use as the
     * font color of the second span. If the theme does not define the attribute, resourceId stays
     * 0 and getString throws.
     */
    private String getIssueString() {
        TypedValue typedValue = new TypedValue();
        mContext.getTheme().resolveAttribute(R.attr.stringTO, typedValue, true);

        String attrColor = mContext.getResources().getString(typedValue.resourceId);

        // The first span uses a fixed color and the second uses the themed one, so only the
        // closing phrase takes its color from the theme.
        return "<font color=8bffffff>При регистрации мы открыли вам демо счет с лимитом 40 000 рублей, чтобы увеличить лимит создайте " +
                "</font> <font color=" + attrColor + ">" +
                "новую карту или счет в банке" +
                "</font>";
    }

    // The last item is the "create a card" hint, all others are cards
    @Override
    public int getItemViewType(int position) {
        // Example: with 3 cards the count is 4, so positions 0 to 2 are cards and position 3 is
        // the hint.
        if (position == getItemCount() - 1) {
            return ISSUE_HOLDER_TYPE;
        }
        return CARD_HOLDER_TYPE;
    }


    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        switch (holder.getItemViewType()) {
            case CARD_HOLDER_TYPE:
                // Card positions map straight to card indexes because the hint row is last.
                // Putting the hint first would need an offset of one here.
                final Cards.Card card = mCards.get(position);
                CardRecyclerViewHolder cardHolder = (CardRecyclerViewHolder) holder;
                cardHolder.mNumberTextView.setText(card.bill_num);
                cardHolder.mLimitTextView.setText(card.limit);
                cardHolder.mOutTextView.setText(card.out);

                // The lambda captures card, so a recycled holder opens GetPriceActivity with the
                // id of the card it shows now.
                cardHolder.mBalanceScore.setOnClickListener(v -> {
                    Intent intent = new Intent(mContext, GetPriceActivity.class);
                    intent.putExtra(GetPriceActivity.CARD_ID_KEY, card.id);
                    intent.putExtra(GetPriceActivity.TYPE_KEY, GetPriceActivity.CARD);
                    mContext.startActivity(intent);
                });

                cardHolder.mBalanceCard.setOnClickListener(v -> {
                    // ACTION_VIEW lets the system choose an app that can open the address.
                    Intent yandexIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://yandex.ru"));
                    mContext.startActivity(yandexIntent);
                });
                break;
            case ISSUE_HOLDER_TYPE:
                IssueRecyclerViewHolder issueHolder = (IssueRecyclerViewHolder) holder;
                // Html.fromHtml turns the font tags into styled spans that the TextView can
                // display.
                issueHolder.mTextViewIssue.setText(Html.fromHtml(getIssueString()));
                break;
            default:
                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType comes from getItemViewType, so in practice only the two values declared above
        // reach here.
        if (viewType == CARD_HOLDER_TYPE) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.a_item_card, parent, false);
            return new CardRecyclerViewHolder(v);
        } else if (viewType == ISSUE_HOLDER_TYPE) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_card_create, parent, false);
            return new IssueRecyclerViewHolder(v);
        }
        return null;
    }
}
