/*
 * A clickable bank item that inflates the ralnevan_bank_button layout into itself and exposes the
 * price text, value text and overlay image views found in it. Both constructors do the same
 * inflation and lookups, so the fields are set whichever one is used.
 */
package com.ralnevan.ww.android.bank.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralnevan.global.android.Ralnevan;

/**
 * This is a bank item button inflated from the ralnevan_bank_button layout.
 */
public class USBankItemButton extends RelativeLayout {

    public TextView priceView;
    public TextView currencyView;
    public ImageView imageView;
    
	public USBankItemButton(final Context context, AttributeSet attrs) {
        super(context, attrs);
        
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(Ralnevan.getResourceLayout("ralnevan_bank_button"), this);

        // These lookups depend on the layout having views with these resource names and types; a
        // mismatch makes the casts fail.
        priceView = (TextView)findViewById(Ralnevan.getResourceId("priceText"));
        currencyView = (TextView)findViewById(Ralnevan.getResourceId("valueText"));
        imageView = (ImageView)findViewById(Ralnevan.getResourceId("onClickOverlay"));
    }
    
    public USBankItemButton(Context context) {
        super(context);
        
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(Ralnevan.getResourceLayout("ralnevan_bank_button"), this);

        priceView = (TextView)findViewById(Ralnevan.getResourceId("priceText"));
        currencyView = (TextView)findViewById(Ralnevan.getResourceId("valueText"));
        imageView = (ImageView)findViewById(Ralnevan.getResourceId("onClickOverlay"));
    }

    /**
     * The listener goes to the overlay image, so clicks are taken there rather than on the layout
     * itself; this needs imageView, which the constructors set.
     */
    @Override
    public void setOnClickListener(View.OnClickListener l) {
        imageView.setOnClickListener(l);
    }

}
