/*
 * Draws the balance button as a bitmap and keeps the shown balance current. After construction,
 * initialize must be called first: it allocates the bitmap that every later draw paints into,
 * draws a placeholder, asks for the balance, wires the click that opens the bank dialog, and
 * registers a local broadcast receiver. Each redraw goes through drawButton, which repaints the
 * shared bitmap and sets it again as the background. The receiver is unregistered on detach and
 * registered again on attach. Layout scales fixed sizes by the ratio of the centered 3:1 main
 * area's width to BASE_WIDTH.
 */
package com.ralnevan.ww.android.bank.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.LocalBroadcastManager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.ralnevan.global.android.Ralnevan;
import com.ralnevan.global.android.bank.Balance;
import com.ralnevan.global.android.bank.BankAnalyticsManagerFactory;
import com.ralnevan.global.android.bank.IBankAnalyticsManager;
import com.ralnevan.global.android.bank.ui.BalanceButton;
import com.ralnevan.global.android.lang.ErrorMap;
import com.ralnevan.global.android.social.common.Service;
import com.ralnevan.global.android.social.util.IRalnevanHttpResponseHandler;
import com.ralnevan.global.android.util.MLog;
import com.ralnevan.ww.android.util.MBToast;

/**
 * <p>The balance button for US builds.
 */
public class USBalanceButton extends BalanceButton {
  
  private static final String  TAG         = "USBalanceButton";
  /**
   * Width that the hard-coded style sizes in drawImage are given for; at this main width the scale
   * ratio is 1.
   */
  private static final int     BASE_WIDTH  = 148;
  /**
   * Width-to-height ratio of the main drawing area computed by getMainRect.
   */
  private static final int     ASPECT_RATIO= 3;

  Rect    mRect;
  /**
   * Shared ARGB bitmap created in initialize; every draw paints into it and getImage returns it,
   * so drawing before initialize has no bitmap to paint into.
   */
  Bitmap  mBitmap;
  String  mCurrencyName;
  private Activity contextActivity;
  private BroadcastReceiver mBalanceReceiver = null;
  /**
   * Tracks registration separately from mBalanceReceiver so detach and attach can unregister and
   * register again without a double register or an unregister of an unregistered receiver.
   */
  private boolean mBalanceReceiverRegistered = false;
  /**
   * Coin image decoded once on first draw and reused; mCoinBitmapRect is its full source area.
   */
  Bitmap mCoinBitmap = null;
  Rect mCoinBitmapRect = null;

  public USBalanceButton(Activity context) {
    super(context);
    contextActivity = context;
  }
  
  public USBalanceButton(Activity context, AttributeSet attrs) {
    super(context, attrs);
    contextActivity = context;
  }
  
  public USBalanceButton(Activity context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    contextActivity = context;
  }
  
  /**
   * Initialize this object
   * 
   * @param width     the width of the view
   * @param height    the height of the view
   */
  @Override
  public void initialize(int width, int height) {
    MLog.v(TAG, "init");
    mRect = new Rect(0, 0, width, height);
    setFrame(mRect.left, mRect.top, mRect.right, mRect.bottom);
    setAlpha(229);
    // The bitmap size is fixed at the size given here; a later size change does not resize it.
    mBitmap       = Bitmap.createBitmap(mRect.width(), mRect.height(), Bitmap.Config.ARGB_8888);
    // Placeholder text until a balance arrives from update or a broadcast.
    drawButton("---");
    update();
    
    setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

    setOnClickListener(new OnClickListener() {
      public void onClick(View v) {
        IBankAnalyticsManager bankAnalyticsManager = BankAnalyticsManagerFactory.getDefaultFactory().newManager(true, false);
        bankAnalyticsManager.startVisit();
        bankAnalyticsManager.reportBankBalanceButtonClick();

        Service.openBankDialog(contextActivity, bankAnalyticsManager, new IRalnevanHttpResponseHandler.OnDialogResponseHandler() {

          @Override
          public void onDismiss() {
            // Refetches after the dialog closes, since a purchase there may have changed the
            // balance.
            update();
          }
          
          @Override
          public void onError(com.ralnevan.global.android.lang.Error error) {
            // Only a network-unavailable error shows a toast; every error path still refreshes the
            // balance.
            if (error.getCode() == ErrorMap.NETWORK_UNAVAILABLE.getCode()) {
              MBToast.makeText(contextActivity, Ralnevan.getResourceString("no_network_message")).show();
            }
            update();
          }
          
        });
      }
    });
    
    // Called last so the receiver only draws once mBitmap exists.
    registerForBalanceChangeBroadcasts();
  }
  
  private void registerForBalanceChangeBroadcasts() {
      // Drops any receiver from an earlier initialize call so repeated initialization leaves one
      // registered receiver.
      unregisterBalanceReceiver();
      IntentFilter filter = new IntentFilter();
      filter.addAction("BalanceMightBeUpdated");
      BroadcastReceiver receiver = new BroadcastReceiver() {

          @Override
          public void onReceive(Context context, Intent intent) {
              // A missing extra yields -1, and any negative value shows "-"; 0 or more is drawn as
              // a number.
              int balance = intent.getIntExtra("balance",  -1);
              String balanceStr = "-";
              if (balance > -1) {
                 balanceStr = Integer.toString(balance);
              }
              drawButton(balanceStr);
            }
        };

      // Registration goes through the LocalBroadcastManager of the Ralnevan context, so only
      // broadcasts sent inside this process are received.
      mBalanceReceiver = receiver;
      LocalBroadcastManager.getInstance(Ralnevan.getInstance().getContext()).registerReceiver(receiver, filter);
      mBalanceReceiverRegistered = true;
  }

  private void unregisterBalanceReceiver() {
      if (mBalanceReceiver != null && mBalanceReceiverRegistered) {
          LocalBroadcastManager.getInstance(Ralnevan.getInstance().getContext()).unregisterReceiver(mBalanceReceiver);
          mBalanceReceiverRegistered = false;
      }
  }

  @Override
  protected void onAttachedToWindow() {
      super.onAttachedToWindow();
      if (mBalanceReceiver != null && !mBalanceReceiverRegistered) {
          // Re-registers the receiver kept from initialize after a detach; before initialize the
          // receiver is null and nothing is registered.
          LocalBroadcastManager.getInstance(Ralnevan.getInstance().getContext()).registerReceiver(mBalanceReceiver, new IntentFilter("BalanceMightBeUpdated"));
          mBalanceReceiverRegistered = true;
      }
  }

  @Override
  protected void onDetachedFromWindow() {
      // Unregisters before super so broadcasts no longer draw into a detached view.
      unregisterBalanceReceiver();
      super.onDetachedFromWindow();
  }

  /**
   * Update view with the latest balance data
   */
  @Override
  public void update() {
    // Each result redraws: success shows the integer balance, error shows "-". The currency name
    // and icon URL are only logged.
    Balance.get(new Balance.OnGetBalanceComplete() {

        @Override
        public void onSuccess(int balance, String currencyName, String currencyIconURL) {
          MLog.d(TAG, "getBalance is successed! balance=" + balance + ", currency=" + currencyName + ", currencyIconURL=" + currencyIconURL);
          drawButton(Integer.toString(balance));
        }

        @Override
        public void onError(com.ralnevan.global.android.lang.Error error) {
          MLog.e(TAG, "getBalance error:" + error.toString());
          drawButton("-");
        }

      });
  }

  /**
   * Get the balance image data
   * 
   * @return            the bitmap of this balance button
   */
  @Override
  public Bitmap getImage() {
    return mBitmap;
  }

  /**
   * Draw the button
   * 
   * @param currency    The value of balance
   */
  private void drawButton(String currency) {
    MLog.d(TAG, "draw button");

    // The canvas paints straight into the shared bitmap, and drawBackground clears it first, so
    // the old balance text does not remain.
    Canvas c =  new Canvas(mBitmap);

    drawImage(c, currency);

    // A new BitmapDrawable is set on every redraw so the view shows the newly painted pixels.
    setBackgroundDrawable(new BitmapDrawable(getContext().getResources(), mBitmap));
  }
  
  
  /**
   * Draw drawable data
   * 
   * @param canvas      The canvas to draw on
   * @param currency    The value of balance
   */
  private void drawImage(Canvas canvas, String currency) {
    // style information
    Styles styles = new Styles();
    // Sizes below are in base units for a main width of BASE_WIDTH and are multiplied by the width
    // ratio in styles.scale.
    styles.textArea.width         = 85;
    styles.textArea.height        = 40;
    styles.textArea.margin.left   = 5;
    styles.textArea.margin.bottom = 2;
    styles.textArea.margin.right  = 3;
    styles.textArea.margin.top    = 3;
    styles.imageArea.width        = 42;
    styles.imageArea.height       = 42;
    styles.imageArea.margin.top   = 3;
    styles.imageArea.margin.right = 5;
    styles.imageArea.margin.bottom= 1;
    styles.currencyArea.height    = 15;
    styles.currencyArea.margin.bottom = 3;

    styles.currencyArea.fontSize  = 14;
    styles.balanceArea.fontSize   = 14;
    styles.cornerRadius           = 6;
    styles.outlineWidth           = 2;
    
    Rect mainRect = getMainRect(mRect);
    float widthRatio;
    // Example: a main width of 296 gives a ratio of 2.0, so the text area width 85 becomes 170.
    widthRatio  = (float)mainRect.width() / (float)BASE_WIDTH;
    styles.scale(widthRatio);
    
    Rect imageRect, textRect, currencyRect, amountRect;
    Rect[] rects;
    
    // At ratio 1 this splits off a left column 5+85+3 = 93 wide; interm is the rest of the main
    // area.
    rects         = sliceHorizontal(mainRect, (int)Math.floor(styles.textArea.margin.left + styles.textArea.width + styles.textArea.margin.right));
    Rect interm   = rects[1];
    // Takes the left 90 columns and top 43 rows, then the next step trims the left 5 and top 3
    // margins, leaving an 85x40 text rectangle.
    rects         = sliceVertical(sliceHorizontal(rects[0], (int)Math.floor(styles.textArea.margin.left + styles.textArea.width))[0], (int)Math.floor(styles.textArea.margin.top  + styles.textArea.height)) ;
    textRect      = rects[0];
    rects         = sliceVertical(sliceHorizontal(rects[0],(int)Math.floor(styles.textArea.margin.left))[1], (int)Math.floor(styles.textArea.margin.top)) ;
    textRect      = rects[1];

    // The image column takes the left 42 of interm; at ratio 1 it is then cut to rows 3 to 45, a
    // 42x42 square.
    rects         = sliceHorizontal(interm, (int)Math.floor(styles.imageArea.width));
    Rect imageTmp = rects[1];
    rects         = sliceVertical(sliceVertical(rects[0], (int)Math.floor(styles.imageArea.margin.top + styles.imageArea.width))[0], (int)Math.floor(styles.imageArea.margin.top)) ;
    imageRect     = rects[1];

    // The top 15+3 = 18 rows of the text area hold the currency name and its bottom margin; the
    // rest holds the amount.
    rects         = sliceVertical(textRect, (int)Math.floor(styles.currencyArea.height + styles.currencyArea.margin.bottom));
    amountRect    = rects[1];
    rects         = sliceVertical(rects[0], (int)Math.floor(styles.currencyArea.height));
    currencyRect  = rects[0];

	// debug
	dFillRect(canvas, mainRect, 0xff000000);
	dFillRect(canvas, textRect, 0xffff0000);
	dFillRect(canvas, imageRect,0xff0000ff);
	dFillRect(canvas, currencyRect,0xffff6600);
	dFillRect(canvas, amountRect, 0xffffcc00);
	
	// Uses the full view rectangle, not the centered main area, so the background covers the whole
	// bitmap.
	drawBackground(canvas, mRect, styles.cornerRadius, styles.outlineWidth);
	
    drawCoinImage(canvas, imageRect);
    drawCurrencyName(canvas, currencyRect, (int)(styles.currencyArea.fontSize));
    drawCurrencyAmount(canvas, amountRect, (int)(styles.balanceArea.fontSize), currency);
  }
  
  /**
   * Fits the largest 3:1 rectangle inside the view and centers it. Example: 300x120 gives 300x100
   * at top 10; 300x80 gives 240x80 at left 30.
   */
  private Rect getMainRect(Rect viewRect) {
    int mainRectHeight;
    int mainRectWidth;
    
    int rectHeight = viewRect.height();
    int rectWidth  = viewRect.width();
    
    if ((rectHeight * ASPECT_RATIO) > rectWidth) {
      mainRectHeight  = rectWidth / ASPECT_RATIO;
      mainRectWidth   = rectWidth;
    } else {
      mainRectHeight  = rectHeight;
      mainRectWidth   = rectHeight * ASPECT_RATIO;
    }

    Rect mainRect = new Rect();
    mainRect.top    = (rectHeight - mainRectHeight) / 2;
    mainRect.left   = (rectWidth - mainRectWidth) / 2;
    mainRect.bottom = mainRect.top + mainRectHeight;
    mainRect.right  = mainRect.left + mainRectWidth;
    
    return mainRect;
  }
  
  // manipulate rectangle
  private void setWidth(Rect r, int width) {
    r.right = r.left + width;
  }
  private void addWidth(Rect r, int width) {
    r.right += width;
  }
  private void setHeight(Rect r, int height) {
    r.bottom = r.top + height;
  }
  private void addHeight(Rect r, int height) {
    r.bottom += height;
  }
  /**
   * Returns the left strip of the given width and then the remainder; e.g. left 0, right 100,
   * width 30 gives [0,30] and [30,100]. A negative width takes the strip from the right instead
   * and still returns it first: -30 gives [70,100] and [0,70].
   */
  private Rect[] sliceHorizontal(Rect r, int width) {
    Rect r2 = new Rect(r);
    Rect r3 = new Rect(r);
    if (width < 0) {
      setWidth(r3, -width);
      addWidth(r2, width);
      r3.offset(r2.width(), 0);
    } else {
      setWidth(r3, width);
      r2.offset(width, 0);
      addWidth(r2, -width);
    }
    Rect[] rw = { r3, r2 };
    return rw;
  }
  /**
   * Same as sliceHorizontal along the vertical axis: a positive height gives the top strip then
   * the rest, a negative one gives the bottom strip then the rest.
   */
  private Rect[] sliceVertical(Rect r, int height) {
    Rect r2 = new Rect(r);
    Rect r3 = new Rect(r);
    if (height < 0) {
      setHeight(r3, -height);
      addHeight(r2, height);
      r3.offset(0, r2.height());
    } else {
      setHeight(r3, height);
      r2.offset(0, height);
      addHeight(r2, -height);
    }
    Rect[] rw = { r3, r2 };
    return rw;
  }
  
  /**
   * Draw coin image
   * 
   * @param canvas    The canvas to draw on
   */
  private void drawCoinImage(Canvas canvas, Rect imageRect) {
    if (mCoinBitmap == null ) {
      BitmapFactory.Options opt = new BitmapFactory.Options();
      mCoinBitmap = BitmapFactory.decodeResource(getContext().getResources(), Ralnevan.getResourceDrawable("ralnevan_coin_white"), opt);
      mCoinBitmapRect = new Rect(0, 0, mCoinBitmap.getWidth(), mCoinBitmap.getHeight());
    }
    
    Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
    
    // Scales the whole coin image into imageRect with bitmap filtering.
    canvas.drawBitmap(mCoinBitmap, mCoinBitmapRect, imageRect, paint);
  }

  /**
   * Draw currency name
   * 
   * @param canvas        The canvas to draw on
   * @param currencyRect  Rectangle for the currency
   * @param textSize      Text size of the font
   */
  private void drawCurrencyName(Canvas canvas, Rect currencyRect, int textSize) {
    Paint textPaint = new Paint(Paint.SUBPIXEL_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
    textPaint.setColor(0xffffffff);
    textPaint.setTextSize(textSize);
    textPaint.setTypeface(Typeface.create("DroidSansJapanese", Typeface.NORMAL));
    Paint.FontMetricsInt fontMetrics = textPaint.getFontMetricsInt();
    int textX = currencyRect.left;
    // Puts the baseline at the rectangle bottom minus the font's bottom extent, so descenders stay
    // inside the currency area.
    int textY = currencyRect.bottom - fontMetrics.bottom;
    // The label is a fixed string; the currency name passed to update's callback is not used here.
    canvas.drawText("Mobacoin", textX, textY, textPaint);
  }
  
  /**
   * Draw currency amount
   * 
   * @param canvas          The canvas to draw on
   * @param balanceRect     Rectangle for the balance
   * @param textSize        Text size of the font
   * @param amount          Amount of the currency
   */
  private void drawCurrencyAmount(Canvas canvas, Rect balanceRect, int textSize, String amount) {
    Paint textPaint = new Paint(Paint.SUBPIXEL_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
    textPaint.setColor(0xfff7da10);
    textPaint.setTextSize(textSize);
    textPaint.setTypeface(Typeface.create("DroidSans-Bold", Typeface.BOLD));
    Paint.FontMetricsInt fontMetrics = textPaint.getFontMetricsInt();
    int textX = balanceRect.left;
    // The font's top metric is negative, so subtracting it from the rectangle top places the
    // tallest glyphs at the top edge of the amount area.
    int textY = balanceRect.top - fontMetrics.top;
    canvas.drawText(amount, textX, textY, textPaint);
  }
  
  /**
   * Clear the canvas and draw the rounded gradient background with its outline
   *
   * @param canvas          The canvas to draw on
   * @param mRect           Main rectangle
   */
  private void drawBackground(Canvas canvas, Rect mRect, float cornerRadius, int outlineWidth) {
    // CLEAR mode sets every pixel to transparent, erasing the previous drawing before the
    // background is painted.
    canvas.drawColor(0, PorterDuff.Mode.CLEAR);

    GradientDrawable gradient = new GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM,
                new int[] {0xff2359af, 0xff1d3760});
    gradient.setCornerRadius(cornerRadius);
    gradient.setStroke(outlineWidth, 0xff000a15);
    gradient.setBounds(mRect);
    gradient.setAlpha(255);
    gradient.draw(canvas);
  }
  
  /**
   * Debug function only
   */
  private void dFillRect(Canvas canvas, Rect rect, int color) {
    Paint paint = new Paint();
	paint.setColor(color);
	paint.setAlpha(0x33);
  }
  
  /**
   * Holds layout sizes in base units; scale multiplies every size, margin, font size, corner
   * radius and outline width by one ratio.
   */
  class Styles {
    public Area textArea      = new Area();
    public Area imageArea     = new Area();
    public Area currencyArea  = new Area();
    public Area balanceArea   = new Area();
    
    public void scale(float ratio) {
      this.textArea.scale(ratio);
      this.imageArea.scale(ratio);
      this.currencyArea.scale(ratio);
      this.balanceArea.scale(ratio);
      
      this.cornerRadius *= ratio;
      // The compound assignment truncates to int: 2 at ratio 1.5 becomes 3, at ratio 0.9 it
      // becomes 1.
      this.outlineWidth *= ratio;
    }
    
    public float  cornerRadius;
    public int    outlineWidth;
    
    public class Area {
      public float    fontSize = 0;
      public float    width = 0;
      public float    height = 0;
      public RectF    margin = new RectF();
      
      public void scale(float ratio) {
        this.fontSize *= ratio;
        this.width    *= ratio;
        this.height   *= ratio;
        this.margin.top     *= ratio;
        this.margin.left    *= ratio;
        this.margin.bottom  *= ratio;
        this.margin.right   *= ratio;
      }
    }
  }
}
