/*
 * Plain text row of the composite list, built from the text_list_item layout; bind shows the
 * item's label and styles it from optional item fields.
 */
package com.selteno.launcher.holders;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.selteno.launcher.R;
import com.selteno.launcher.adapters.CompositeAdapter;

public class TextItemHolder extends BaseItemHolder
{
    public static TextItemHolder create(Context context, ItemClickListener listener)
    {
        View view = LayoutInflater.from(context).inflate(R.layout.text_list_item, null);

        return new TextItemHolder(context, view, listener);
    }

    protected TextView text;

    private TextItemHolder(Context context, View itemView, ItemClickListener listener)
    {
        super(itemView, listener);

        text = itemView.findViewById(R.id.text);
    }

    @Override
    public void bind(CompositeAdapter.CompositeItem item, int position)
    {
        super.bind(item, position);

        // The item's price, when present, is used as the text size in sp, and its count as the
        // gravity; when either is null, 20 sp or Gravity.START applies, so a recycled view never
        // keeps an earlier row's style.
        Float price = item.getPrice();
        Integer gravity = item.getCount();

        text.setText(item.getLabel());
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, (price != null ? price : 20.0F));
        text.setGravity(gravity != null ? gravity : Gravity.START);
    }

    @Override
    public void recycle()
    {

    }
}
