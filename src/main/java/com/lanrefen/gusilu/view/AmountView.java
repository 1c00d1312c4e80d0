/*
 * A counter widget built from an inflated layout. The two buttons move amount by one within 1 and
 * goods_storage, the middle text mirrors amount, and the listener hears only of real changes. A
 * click at a limit returns early, so nothing is redrawn and no callback runs.
 */
package com.lanrefen.gusilu.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrefen.gusilu.R;

/**
 * A − / count / + control; the amount stays between 1 and the storage set by setGoods_storage.
 */
public class AmountView extends LinearLayout implements View.OnClickListener {

    private int amount = 1;
    /**
     * Starts at 1, so the increase button does nothing until setGoods_storage raises the limit.
     */
    private int goods_storage = 1;
    private OnAmountChangeListener mListener;
    private TextView amountText;
    private Button decreaseButton;
    private Button increaseButton;

    public AmountView(Context context) {
        this(context, null);
    }

    public AmountView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        LayoutInflater.from(context).inflate(R.layout.view_amount, this);
        amountText = (TextView) findViewById(R.id.amount_count);
        decreaseButton = (Button) findViewById(R.id.amount_decrease);
        increaseButton = (Button) findViewById(R.id.amount_increase);
        decreaseButton.setOnClickListener(this);
        increaseButton.setOnClickListener(this);
        // Concatenation turns the int into text; setText with a bare int would look it up as a
        // resource id.
        amountText.setText(amount + "");
    }

    public void setOnAmountChangeListener(OnAmountChangeListener onAmountChangeListener) {
        this.mListener = onAmountChangeListener;
    }

    public void setGoods_storage(int goods_storage) {
        // Only the upper check in onClick reads this, so a new limit takes effect on the next
        // increase.
        this.goods_storage = goods_storage;
    }

    public int getAmount() {
        return amount;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.amount_decrease) {
            if (amount <= 1) {
                return;
            }
            amount--;
        } else if (v.getId() == R.id.amount_increase) {
            if (amount >= goods_storage) {
                return;
            }
            amount++;
        }
        // Example: with storage 3 and amount 3, increase returns at the guard; decrease gives 2
        // and tells the listener 2.
        amountText.setText(amount + "");
        if (mListener != null) {
            mListener.onAmountChanged(this, amount);
        }
    }
}
