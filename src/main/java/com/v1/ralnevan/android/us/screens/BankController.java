/*
 * Builds the bank screen, which shows the player's coin balance and a sideways-paged row of coin
 * packs that can be bought in the app. loadView creates the widget tree. layoutWidgets then sizes
 * everything from style-sheet ratios of the screen, setupCoinPacksView turns each bank item into a
 * pack view grouped numCoinPacksInView (three) to a page, and loadStyles applies the styles. The
 * arrow buttons call doMove, which steps a sticky target by one page and animates the groups
 * through setCurrentCoinPackPos and updateCoinPackPositions; isAnimating blocks further moves
 * until an animation ends. Tapping a price button disables every price button, starts a purchase
 * through Purchase and reports the outcome in a dialog, and a success also refreshes the balance
 * through Balance.
 */
package com.v1.ralnevan.android.us.screens;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.v1.ralnevan.android.us.Balance;
import com.v1.ralnevan.android.us.Localization;
import com.v1.ralnevan.android.us.Purchase;
import com.v1.ralnevan.android.us.USBankItem;
import com.v1.ralnevan.android.us.stylesheet.OldStyleSheet;
import com.v1.ralnevan.android.us.stylesheet.StyleSheets;
import com.v1.ralnevan.android.us.widgets.UIImageButton;
import com.v1.ralnevan.android.us.widgets.UIView;
import com.v1.ralnevan.android.us.widgets.ViewRect;
import com.v1.ralnevan.android.utils.MLog;
import com.v1.ngmoco.gamejs.ui.Utils;
import com.v1.ngmoco.gamejs.ui.widgets.UILayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

public class BankController extends NavigableViewController
{
	/**
	 * Packs per group and per page. Widths, grouping and each pack's x inside its group all divide
	 * by it or take it modulo, so it must stay above zero.
	 */
	private int numCoinPacksInView = 3;
	/**
	 * Scroll offset in pixels, not an index: the distance the groups are shifted left. Because it
	 * starts at 1, the first setCurrentCoinPackPos(minCoinPackPos, false) in layoutWidgets sees a
	 * change and sets it to 0.
	 */
	private int currentCoinPackPos = 1;
	/**
	 * Lower scroll bound; getMaxCoinPackPos computes the upper bound.
	 */
	private int minCoinPackPos = 0;
	private ArrayList<USBankItem> items;
	
	/**
	 * Pixel sizes set in layoutWidgets. coinPackMarginSmall separates packs inside a group,
	 * coinPackMarginBig separates groups, and the offsets place the left and top edge of the first
	 * group.
	 */
	private float coinPackWidth;
	private float coinPackHeight;
	private float coinPackMarginSmall;
	private float coinPackMarginBig;
	private float coinPackOffsetX;
	private float coinPackOffsetY;

	
	/**
	 * Extents that every ratio-based size is multiplied by; the constructor sets them and
	 * layoutWidgets takes the status bar off the height.
	 */
	private float totalWidth;
	private float totalHeight;
	
	private UILayout topArea;
	private UILayout balanceArea;
	private ImageView balanceCoin;
	private TextView myBalance;
	private TextView balanceNum;
	private TextView balanceName;
	private Button supportButton;
	private UILayout coinBackgroundView;
	
	private UILayout bottomArea;
	private TextView ralnevanExplanation;
	
	private UIImageButton leftArrowButton; 
	private UIImageButton rightArrowButton;
	
	/**
	 * animateCoinPacks sets this and each group's animation callback clears it; while it is set,
	 * doMove and animateCoinPacks return at once.
	 */
	private boolean isAnimating;
	/**
	 * Pixel position the arrows aim at. doMove steps and clamps it, and animateCoinPacks moves
	 * currentCoinPackPos to it.
	 */
	private float stickyTargetPos;
	
	/**
	 * coinPackGroups holds one view per page of packs in order, and coinPacksArray holds one
	 * CoinPack per bank item; both stay null until setupCoinPacksView runs.
	 */
	private ArrayList<UIView> coinPackGroups;
	private ArrayList<CoinPack> coinPacksArray;
	/**
	 * Width of one full group: numCoinPacksInView packs plus the small margins between them.
	 */
	private float coinPackGroupWidth;
	
	public BankController(Activity activity, ArrayList<USBankItem> items)
	{
		super(activity);
		
		analyticsName = "Bank";
		
		this.items = items;
		// The width field takes the screen height and the height field takes the screen width, so
		// every ratio below is applied to these swapped extents.
		totalWidth = Utils.getScreenHeight();
		totalHeight = Utils.getScreenWidth();
	}

	@Override
	public void layoutWidgets()
	{
		MLog.v(TAG, "statusBarHeight" + Utils.getStatusBarHeight(mActivity));
		// totalHeight is reduced in place, so all the layout below works in the height left under
		// the status bar.
		totalHeight -= Utils.getStatusBarHeight(mActivity);
		
		
		OldStyleSheet bankStyle = StyleSheets.oldStyleSheet("BankStyle");
		
		float topAreaX = bankStyle.getFloat("topAreaXRatio") * totalWidth;
		float topAreaY = bankStyle.getFloat("topAreaYRatio") * totalHeight;
		float topAreaWidth = bankStyle.getFloat("topAreaWidthRatio") * totalWidth;
		float topAreaHeight = bankStyle.getFloat("topAreaHeightRatio") * totalHeight;
		
		//coin packs
		float coinPacksViewMargin = bankStyle.getFloat("coinPacksViewMarginRatio") * totalWidth;
		// The pack row is inset by this margin on both sides, and the same margin scales the arrow
		// width, the arrow side margin and coinPackMarginBig.
		float coinPacksViewWidth = totalWidth - (2 * coinPacksViewMargin);
		float coinPacksViewHeight = bankStyle.getFloat("coinPacksViewHeightRatio") * totalHeight;
		coinPackOffsetX = coinPacksViewMargin;
		coinPackOffsetY = bankStyle.getFloat("coinPackOffsetYRatio") * totalHeight;
		
		//arrows
		float arrowWidth = bankStyle.getFloat("arrowWidthRatio") * coinPacksViewMargin;
		float arrowHeight = bankStyle.getFloat("arrowHeightRatio") * coinPacksViewHeight;
		float arrowSideMargin = bankStyle.getFloat("arrowSideMarginRatio") * coinPacksViewMargin; 		
		float arrowY = coinPackOffsetY + ((coinPacksViewHeight/2) - (arrowHeight/2)); //vertically center the arrows on the coin packs
		
		coinPackMarginBig = bankStyle.getFloat("coinPackMarginBigRatio") * coinPacksViewMargin;//in pixel
		coinPackMarginSmall = bankStyle.getFloat("coinPackMarginSmallRatio") * totalWidth; //in pixel
		// Splits the row into numCoinPacksInView equal packs after taking out the small gaps: with
		// a 900 px row and 30 px gaps, (900 - 2*30) / 3 = 280 px per pack.
		coinPackWidth = (coinPacksViewWidth- ((numCoinPacksInView -1) * coinPackMarginSmall)) / numCoinPacksInView;
		coinPackHeight = coinPacksViewHeight;
		
		
		
		// With the same numbers, 3*280 + 2*30 = 900, so a full group is exactly as wide as the
		// pack row.
		coinPackGroupWidth = numCoinPacksInView * coinPackWidth + (numCoinPacksInView - 1) * coinPackMarginSmall;
		
		float bottomAreaHeight= bankStyle.getFloat("bottomAreaHeightRatio") * totalHeight;
		// Pins the bottom area to the bottom of the reduced height.
		float bottomAreaY = totalHeight - bottomAreaHeight;
		
		topArea.setFrameRect(new ViewRect(0, topAreaY, topAreaWidth, topAreaHeight));
		
		balanceArea.setFrameRect(new ViewRect(0, bankStyle.getFloat("balanceAreaYRatio") * topAreaHeight, bankStyle.getFloat("balanceAreaWidthRatio") * totalWidth, bankStyle.getFloat("balanceAreaHeightRatio") * topAreaHeight));
		
		balanceCoin.setLayoutParams(new ViewRect(bankStyle.getFloat("balanceCoinXRatio") * totalWidth , bankStyle.getFloat("balanceCoinYRatio") * topAreaHeight, bankStyle.getFloat("balanceCoinWidthRatio") * topAreaHeight, bankStyle.getFloat("balanceCoinHeightRatio")*topAreaHeight).getLayoutParams()); 
		myBalance.setLayoutParams(new ViewRect(bankStyle.getFloat("myBalanceXRatio") * totalWidth, 0, bankStyle.getFloat("myBalanceWidthRatio") * totalWidth, bankStyle.getFloat("myBalanceHeightRatio") * topAreaHeight).getLayoutParams());
		balanceNum.setLayoutParams(new ViewRect(bankStyle.getFloat("balanceNumXRatio") * totalWidth, bankStyle.getFloat("balanceNumYRatio") * topAreaHeight, bankStyle.getFloat("balanceNumWidthRatio") * totalWidth, bankStyle.getFloat("balanceNumHeightRatio") * topAreaHeight).getLayoutParams());
		balanceName.setLayoutParams(new ViewRect(bankStyle.getFloat("balanceNameXRatio") * totalWidth, bankStyle.getFloat("balanceNameYRatio") * topAreaHeight, bankStyle.getFloat("balanceNameWidthRatio") * totalWidth, bankStyle.getFloat("balanceNameHeightRatio") * topAreaHeight).getLayoutParams());
		supportButton.setLayoutParams(new ViewRect(bankStyle.getFloat("supportButtonXRatio") * totalWidth, bankStyle.getFloat("supportButtonYRatio") * topAreaHeight, bankStyle.getFloat("supportButtonWidthRatio") * totalWidth, bankStyle.getFloat("supportButtonHeightRatio") * topAreaHeight).getLayoutParams());
		
		// Fills from the bottom of the top area down to the bottom of the usable height, behind
		// the packs and the bottom area.
		coinBackgroundView.setFrameRect(new ViewRect(0, topAreaY + topAreaHeight, totalWidth, totalHeight - (topAreaY + topAreaHeight)));
		
		//arrows: grow the rect by fingerExt on each side, then inset back to the image area
		double fingerExt = (arrowWidth/2);
		MLog.d(TAG, "arrowWidth =" + arrowWidth);
		ViewRect leftArrowRect = new ViewRect(arrowSideMargin - fingerExt, arrowY - fingerExt, arrowWidth + 2*fingerExt, arrowHeight + 2*fingerExt);
		leftArrowRect = leftArrowRect.inset(fingerExt, fingerExt, fingerExt, fingerExt);
		// top is scaled rather than offset, so the downward shift is a tenth of the arrow's own y
		// position and grows with it.
		leftArrowRect.height *= 0.5;
		leftArrowRect.top *= 1.1;
		leftArrowButton.setLayoutParams(leftArrowRect.getLayoutParams());
		
		// Mirrors the left rect from the right edge, so the arrow's right side sits
		// arrowSideMargin in from totalWidth.
		ViewRect rightArrowRect = new ViewRect(totalWidth - arrowSideMargin - arrowWidth - fingerExt, arrowY - fingerExt, arrowWidth + 2*fingerExt, arrowHeight + 2*fingerExt);
		MLog.d(TAG, "rightArrowRect =" + rightArrowRect.toString());
		rightArrowRect = rightArrowRect.inset(fingerExt, fingerExt, fingerExt, fingerExt);
		rightArrowRect.height *= 0.5;
		rightArrowRect.top *= 1.1;
		MLog.d(TAG, "rightArrowImageRect =" + rightArrowRect.toString());
		rightArrowButton.setLayoutParams(rightArrowRect.getLayoutParams());
		
		
		// When loadView calls this, coinPackGroups and coinPacksArray are still null, so the max
		// is 0 and this only resets currentCoinPackPos to 0 without moving any view.
		setCurrentCoinPackPos(minCoinPackPos, false);
		
		
		//bottom area
		MLog.d(TAG, "bottomAreaY =" + bottomAreaY);
		bottomArea.setFrameRect(new ViewRect(0, bottomAreaY, totalWidth, bottomAreaHeight));
		ralnevanExplanation.setLayoutParams(new ViewRect(0, 0, totalWidth, bottomAreaHeight).getLayoutParams());
	}


	@Override
	public void loadView()
	{
		// Fills mDisplayMetrics so the root view can be sized to the full display in pixels.
		mActivity.getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);	
		
		setView(new UIView(getContext()));
		view().setSize(mDisplayMetrics.widthPixels, mDisplayMetrics.heightPixels);
		
		
		
		// Added first, so it draws beneath every later child of the root view.
		coinBackgroundView = new UIView(getContext());
		view().addView(coinBackgroundView);
		
		topArea = new UIView(getContext());
		view().addView(topArea);
		
		balanceArea = new UIView(getContext());
		topArea.addView(balanceArea);
		
		myBalance = new TextView(getContext());
		balanceArea.addView(myBalance);
		
		balanceNum = new TextView(getContext());
		balanceArea.addView(balanceNum);
		
		balanceName = new TextView(getContext());
		balanceArea.addView(balanceName);
		
		balanceCoin = new ImageView(getContext());
		balanceCoin.setImageBitmap(loadImageBitmap("bank_coins_balance.png"));
		balanceArea.addView(balanceCoin);
		
		supportButton = new Button(getContext());
		topArea.addView(supportButton);
		
		// The arrows join the root before the coin pack groups do, so the groups draw above them
		// where they overlap.
		leftArrowButton = new UIImageButton(getContext()); 
		leftArrowButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View paramView)
			{
				doMove(false);
			}
		});
		view().addView(leftArrowButton);
		
		
		rightArrowButton = new UIImageButton(getContext());
		rightArrowButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View paramView)
					{
						MLog.d(TAG, "right arrow onClick");
						doMove(true);						
					}
		});
		view().addView(rightArrowButton);
		
		bottomArea = new UIView(getContext());
		ralnevanExplanation = new TextView(getContext());
		bottomArea.addView(ralnevanExplanation);
		
		myBalance.setText(Localization.text("My Balance:"));
		balanceName.setText(Localization.text("MobaCoin"));
		balanceNum.setText("0");
		supportButton.setText(Localization.text("Customer Support"));
		
		ralnevanExplanation.setText(Localization.text("One currency to spend in all of your Ralnevan games."));
		
		supportButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View paramView)
			{
				navController().pushViewController(new SupportWebScreen(mActivity));
			}
		});
		
		// Starts hidden while the row sits at the minimum position; updateArrowButtons below sets
		// both arrows from canMove.
		leftArrowButton.setVisibility(View.INVISIBLE);
		
		// Order matters: layoutWidgets computes the pack sizes that setupCoinPacksView reads, and
		// the bottom area is added after the groups so it draws above them.
		layoutWidgets();
		setupCoinPacksView();
		view().addView(bottomArea);
		
		loadStyles();
		
		updateBalance();
		// Needed because the groups did not exist when layoutWidgets set the position; this places
		// each group and sets its alpha without animation.
		updateCoinPackPositions(false);
		updateArrowButtons();
		
		return;
	}
	
	private void loadStyles()
	{
		OldStyleSheet bankStyle = StyleSheets.oldStyleSheet("BankStyle");
		bankStyle.get("balanceAreaView").applyTo(balanceArea);
		bankStyle.get("customerSupportButton").applyTo(supportButton);
		bankStyle.get("balanceNumLabel").applyTo(balanceNum);
		bankStyle.get("balanceNameLabel").applyTo(balanceName);
		
		bankStyle.get("bottomAreaLabel").applyTo(ralnevanExplanation);
		bankStyle.get("myBalanceLabel").applyTo(myBalance);
		
		supportButton.setMaxLines(1);
		supportButton.setPadding(0,0,0,0);
		supportButton.setEllipsize(TextUtils.TruncateAt.END); //truncate the button text if it doesn't fit
		
		ralnevanExplanation.setTextSize( Utils.getDynamicFontSize(12f) );
		
		myBalance.setGravity( Gravity.LEFT );
		balanceNum.setGravity( Gravity.LEFT );
		balanceName.setGravity( Gravity.LEFT );
		
		ralnevanExplanation.setGravity(Gravity.CENTER);
		
		// Opaque vertical gradient for the area below the top bar.
		int topColor = 0xff183350;
		int bottomColor = 0xff5387ac;
		GradientDrawable gradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, 
				new int[] { topColor, bottomColor });
		coinBackgroundView.setBackgroundDrawable(gradient);
		// A colour of 0 is fully transparent, so the gradient behind shows through the bottom
		// text.
		bottomArea.setBackgroundColor(0);
		
		try {
			leftArrowButton.loadImage("bank_arrow_left.png");
			rightArrowButton.loadImage("bank_arrow_right.png");
		}
		catch (IOException e) {
			// A failed image load is only printed; layout and click listeners are unaffected.
			e.printStackTrace();
		}
	}
	
	/**
	 * Turns the bank items into pack views, positions every label inside a pack from ratios of the
	 * pack size, and puts the packs into groups added to the root view. Placing the groups
	 * themselves is left to updateCoinPackPositions.
	 */
	private void setupCoinPacksView()
	{
		OldStyleSheet bankStyle = StyleSheets.oldStyleSheet("BankStyle");
		
		UIView coinPackGroupView = null;
		
		coinPacksArray = getCoinPacks();
		coinPackGroups = new ArrayList<UIView>();
		
		int i = 0;
		
		Iterator<CoinPack> itr = coinPacksArray.iterator();
	    while (itr.hasNext() )
	    {
	    	CoinPack coinPack = itr.next();
	    	UIView coinPackView = new UIView(getContext());
	    	TextView coinPackHeader1 = new TextView(getContext());
	    	TextView coinPackHeader2 = new TextView(getContext());
	    	TextView coinPackHeader3 = new TextView(getContext());
	    	Button coinPackPriceButton = new Button(getContext());
	    	TextView coinPackAmount = new TextView(getContext());
	    	ImageView coinPackCoin = new ImageView(getContext());
	    	
			// amount must be a plain integer string, or parseInt throws and setup stops; only its
			// digit count is used, to centre the amount and coin.
			int numDigits = numDigitsOfWholeNumber(Integer.parseInt(coinPack.amount));
			float coinPackAmountDigitWidth = bankStyle.getFloat("coinPackAmountDigitWidthRatio") * coinPackWidth;
			// Width the amount row takes with no digits: the coin icon plus its margin.
			float coinPackAmountZeroDigitsWidth = (bankStyle.getFloat("coinPackCoinWidthRatio") * coinPackHeight) + (bankStyle.getFloat("coinPackCoinMarginRatio") * coinPackWidth);
			
			//labels and icon
			coinPackAmount.setLayoutParams(new ViewRect((float) (((coinPackWidth + coinPackAmountZeroDigitsWidth) - (numDigits * coinPackAmountDigitWidth)) * 0.5), (bankStyle.getFloat("coinPackAmountYRatio") * coinPackHeight), bankStyle.getFloat("coinPackAmountWidthRatio") * coinPackWidth, bankStyle.getFloat("coinPackAmountHeightRatio") * coinPackHeight).getLayoutParams());
			coinPackHeader1.setText(coinPack.descLine1);
			coinPackHeader2.setText(coinPack.descLine2);
			coinPackHeader3.setText(coinPack.descLine3);
			
			// A non-null displayOriginPrice replaces priceStr as the button label.
			if( coinPack.displayOriginPrice == null ) {
				coinPackPriceButton.setText(coinPack.priceStr);
			}
			else {
				coinPackPriceButton.setText(coinPack.displayOriginPrice);
			}
			coinPackAmount.setText(coinPack.amount);
			coinPackCoin.setImageBitmap(loadImageBitmap("gold_mobacoin.png"));
			coinPackView.addView(coinPackHeader1);
			coinPackView.addView(coinPackHeader2);
			coinPackView.addView(coinPackHeader3);
			coinPackView.addView(coinPackPriceButton);
			coinPackView.addView(coinPackAmount);
			coinPackView.addView(coinPackCoin);

			// Same value as the coinPackMarginSmall field, read again from the style sheet.
			float coinPackMarginsmall = bankStyle.getFloat("coinPackMarginSmallRatio") *totalWidth;
			// Position inside the group, taken from the index modulo the group size: pack 4, with
			// 280 px packs and 30 px gaps, is slot 1, so x = 310.
			float coinPackXPos = (i % numCoinPacksInView) * (coinPackWidth + coinPackMarginsmall);
			
			
			coinPackView.setFrameRect(new ViewRect(coinPackXPos, 0, coinPackWidth, coinPackHeight));
			coinPackHeader1.setLayoutParams(new ViewRect(0, bankStyle.getFloat("coinPackHeader1YRatio") * coinPackHeight, coinPackWidth, bankStyle.getFloat("coinPackHeader1HeightRatio") * coinPackHeight).getLayoutParams());
			coinPackHeader1.setGravity(Gravity.CENTER);
			coinPackHeader2.setLayoutParams(new ViewRect(0, bankStyle.getFloat("coinPackHeader2YRatio") * coinPackHeight, coinPackWidth, bankStyle.getFloat("coinPackHeader2HeightRatio") * coinPackHeight).getLayoutParams());
			coinPackHeader2.setGravity(Gravity.CENTER);
			coinPackHeader3.setLayoutParams(new ViewRect(0, bankStyle.getFloat("coinPackHeader3YRatio") * coinPackHeight, coinPackWidth, bankStyle.getFloat("coinPackHeader3HeightRatio") * coinPackHeight).getLayoutParams());
			coinPackHeader3.setGravity(Gravity.CENTER);
			// The coin's x is (W - Z - n*D)/2 and the amount's x is (W + Z - n*D)/2, so the coin
			// sits Z to the left of the digits and the pair is centred. For example, W=280, Z=60,
			// D=20, n=3 puts the amount at 140 and the coin at 80, a block from 80 to 200 whose
			// centre is 140 = W/2.
			coinPackCoin.setLayoutParams(new ViewRect((float) (((coinPackWidth  - coinPackAmountZeroDigitsWidth) - (numDigits * coinPackAmountDigitWidth)) * 0.5), bankStyle.getFloat("coinPackCoinYRatio") * coinPackHeight, bankStyle.getFloat("coinPackCoinWidthRatio") * coinPackHeight, bankStyle.getFloat("coinPackCoinHeightRatio") * coinPackHeight).getLayoutParams());
			float coinPackPriceButtonWidth = bankStyle.getFloat("coinPackPriceButtonWidthRatio") * coinPackWidth;
			coinPackPriceButton.setLayoutParams(new ViewRect((coinPackWidth / 2.0f) - (coinPackPriceButtonWidth / 2.0f), bankStyle.getFloat("coinPackPriceButtonYRatio") * coinPackHeight, coinPackPriceButtonWidth, bankStyle.getFloat("coinPackPriceButtonHeightRatio") * coinPackHeight).getLayoutParams());
			bankStyle.get("coinPackHeaderLabel").applyTo(coinPackHeader1);
			bankStyle.get("coinPackHeaderMidLabel").applyTo(coinPackHeader2);
			bankStyle.get("coinPackHeaderLabel").applyTo(coinPackHeader3);
			bankStyle.get("coinPackAmountLabel").applyTo(coinPackAmount);
			bankStyle.get("coinPackPriceButton").applyTo(coinPackPriceButton);
			bankStyle.get("coinPackView").applyTo(coinPackView);
			
			coinPackPriceButton.setPadding(0,0,0,0);
			
			coinPackAmount.setGravity( Gravity.LEFT );
			
			// Captured as final so the listener reads this pack's productId.
			final CoinPack selfCoinPack = coinPack;
			coinPackPriceButton.setOnClickListener( new View.OnClickListener()
			{
			
				public void onClick( View v )
				{
					// onError and onCancel enable the buttons again; onSuccess and onCreditFail
					// leave them disabled.
					setAllPriceButtonEnabled(false);
					String productId = selfCoinPack.productId;
					MLog.d( TAG, "tapped productId " + productId );
	
					Purchase.getInstance().invokeIAB( productId, new Purchase.OnInvokeIABComplete() {
					
						public void onSuccess()
						{
	
							MLog.d( TAG, "invoke IAB onSuccess called" );
							
							showPurchaseSucceededDialog();
	
							updateBalance();
	
						}
	
						public void onError()
						{
							MLog.d( TAG, "invoke IAB onError called" );

							showPurchaseFailedDialog();
	
							setAllPriceButtonEnabled(true);
						}
	
						public void onCancel()
						{
							setAllPriceButtonEnabled(true);
						}
	
						@Override
						public void onCreditFail()
						{
							showCreditFailDialog();
						}
	
					});
	
				}
			});

		    // Stored so setAllPriceButtonEnabled can reach every button later.
		    coinPack.coinPackPriceButton = coinPackPriceButton;

			// A new group starts at each index divisible by numCoinPacksInView; it gets a
			// translucent white background, joins the root view and is appended to coinPackGroups
			// in order.
			if(coinPackGroupView == null || (i % numCoinPacksInView == 0))
			{
				coinPackGroupView = new UIView(getContext());
				coinPackGroupView.setBackgroundColor(0x33FFFFFF);
				view().addView(coinPackGroupView);
				coinPackGroups.add(coinPackGroupView);
			}
			
			if(coinPackGroupView != null) {
				coinPackGroupView.addView(coinPackView);
			}
				
			i++;
      }
	}
	
	//show OK dialog about purchase succeeded
	private void showPurchaseSucceededDialog() {
		// The empty OK listener leaves the button only to dismiss the dialog.
		new AlertDialog.Builder(mActivity)
		.setTitle(Localization.text("Purchase Succeeded"))
		.setMessage(Localization.text("The purchase succeeded.  Your mobacoin balance has been updated!"))
		.setPositiveButton(Localization.text("OK"), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}})
		 .show();
	}

	 //show OK dialog about the balance not being credited yet
	private void showCreditFailDialog() {
		// Shown from onCreditFail; the balance label is not refreshed on this path.
		new AlertDialog.Builder(mActivity)
		.setTitle(Localization.text("Purchase Succeeded"))
		.setMessage(Localization.text("We will update your mobacoin balance shortly!"))
		.setPositiveButton(Localization.text("OK"), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}})
		 .show();
	}

	 //show OK dialog about purchase failed
	private void showPurchaseFailedDialog() {
		new AlertDialog.Builder(mActivity)
		.setTitle(Localization.text("Purchase Failed"))
		.setMessage(Localization.text("The purchase failed.  Please try again later."))
		.setPositiveButton(Localization.text("OK"), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}})
		 .show();
	}
	 
	/**
	 * Requires setupCoinPacksView to have run, since it walks coinPacksArray and reads each pack's
	 * stored button.
	 */
	private void setAllPriceButtonEnabled(boolean enable) {
		 Iterator<CoinPack> itr = coinPacksArray.iterator();
		 while(itr.hasNext()) {
			 CoinPack cp = itr.next();
			 cp.coinPackPriceButton.setEnabled(enable);
		 }
	}
	
	/**
	 * Counts digits by dividing the absolute value by ten until it is below ten: 0 and 7 give 1,
	 * -250 gives 3, 1000 gives 4.
	 */
	private int numDigitsOfWholeNumber(int value)
	{
		double wholeNumberPos = Math.floor(Math.abs(value));

		int numDigits = 1;

		while(wholeNumberPos >= 10)
		{
			numDigits++;
			wholeNumberPos = Math.floor(wholeNumberPos / 10);
		}
		
		return numDigits;
	}
	
	
	/**
	 * Maps each bank item to a CoinPack in the same order. amount comes from the item's price and
	 * priceStr from its origin price, with fixed text lines around the item name.
	 */
	private ArrayList<CoinPack> getCoinPacks()
	{
		Iterator<USBankItem> itr = items.iterator();
		ArrayList<CoinPack> newCoinPacks = new ArrayList<CoinPack>();
		while ( itr.hasNext() )
		{
			USBankItem item = itr.next();
			
			CoinPack coinPack = new CoinPack(/* productID = */ item.getId(),
					/* text line 1 */ "Buy a",
					/* text line 2 */ item.getName(),
					/* text line 3 */ "MobaCoin",
					/* amount */ item.getPrice(),
					/* price string */ item.getOriginPrice(),
					/* image url */ item.getImageUrl(),
					/* displayOriginPrice */item.getDisplayOriginPrice()
					);
			newCoinPacks.add(coinPack);
		}
		
		return newCoinPacks;
		
	}
	
	
	/**
	 * Data for one pack, plus the price button that setupCoinPacksView creates for it.
	 */
	public class CoinPack
	{
		public UIView coinPackView;
		public Button coinPackPriceButton;
		
		public String productId;
		public String descLine1;
		public String descLine2;
		public String descLine3;
		public String amount;
		public String priceStr;
		public String imageUrl;
		public String displayOriginPrice;
		
		public CoinPack(String productId, String descLine1, String descLine2, String descLine3, String amount, String priceStr, String imageUrl, String displayOriginPrice)
		{
			this.productId = productId;
			this.descLine1 = descLine1;
			this.descLine2 = descLine2;
			this.descLine3 = descLine3;
			this.amount = amount;
			this.priceStr = priceStr;
			this.imageUrl = imageUrl;
			this.displayOriginPrice = displayOriginPrice;
		}
			
	}
	/**
	 * Example with 280 px packs and a max of 1280: at 1280 the distance to the max is 0, so moving
	 * right is refused; at 330 the distance to 0 is 330, so moving left is allowed.
	 */
	private boolean canMove(boolean toHigherPos)
	{
		int difToLimit;
		
		if(toHigherPos)
		{
			difToLimit = (getMaxCoinPackPos()) - currentCoinPackPos;
		}
		else
		{
			difToLimit = currentCoinPackPos- minCoinPackPos;
		}
		
		//movable only while at least one coin pack width remains before the limit
		return (Math.abs(difToLimit) < coinPackWidth) ? false : true;
	}
	
	/**
	 * Largest scroll offset, found as the width of the whole pack strip minus one group, so at the
	 * max the strip's right end meets the right end of the row. With 7 packs of 280, 2 big margins
	 * of 50 and 4 small ones of 30: 1960 + 100 + 120 - 900 = 1280.
	 */
	private int getMaxCoinPackPos()
	{
		int maxPos;
		if(coinPacksArray != null)
		{
			//big margins separate groups, small margins separate packs inside a group
			double numBig = Math.floor((coinPacksArray.size()-1)/numCoinPacksInView);
			double numSmall = (coinPacksArray.size()-1) - numBig;
			
			double result = (double)(coinPacksArray.size() * coinPackWidth) + (coinPackMarginBig * numBig) + (coinPackMarginSmall * numSmall);
			result -= coinPackGroupWidth;
			MLog.d(TAG, "getMaxCoinPackPoss result: " + result);
			
			
			maxPos = (int)result;
		}
		else
		{
			// Before setupCoinPacksView there is nothing to scroll.
			maxPos = 0;
		}
		
		return maxPos;
	}
	
	private int putPosInBounds(int pos)
	{
		// Clamps into the range from minCoinPackPos to the max; minCoinPackPos wins when the max
		// is below it.
		return Math.max(minCoinPackPos, Math.min(pos, getMaxCoinPackPos()));
	}
	
	private void doMove(boolean toHigherPos) {
		MLog.d(TAG, "calling doMove: " + toHigherPos);
		if (isAnimating) {
			return;
		}
		// One page step is a group plus the big gap to the next. With 900 and 50 that is 950: from
		// 0, two right taps give 950 and then 1280 after clamping, and a left tap from 1280 gives
		// 330.
		int delta = (int) (coinPackGroupWidth + coinPackMarginBig);
		if (!toHigherPos) {
			delta *= -1;
		}
		int newTargetPos = putPosInBounds((int) stickyTargetPos + delta);
		MLog.d(TAG, "newTargetPos: " + newTargetPos);
		// A move at an edge clamps to the same target and starts no animation.
		if (stickyTargetPos != newTargetPos) {
			stickyTargetPos = newTargetPos;
			animateCoinPacks();
		}
	}
	
	private void animateCoinPacks() {
		if (isAnimating) {
			return;
		}
		isAnimating = true;
		// isAnimating is reset only in the animation callback that updateCoinPackPositions
		// installs.
		setCurrentCoinPackPos((int)stickyTargetPos ,true);
	}
	
	private void updateCoinPackPositions(boolean animated) 
	{
		if (coinPackGroups != null) {
			// Groups are laid out left to right starting at -currentCoinPackPos, each one page
			// step after the previous, then shifted right by coinPackOffsetX.
			float offsetX = -currentCoinPackPos;
			Iterator<UIView> itr = coinPackGroups.iterator();
			while ( itr.hasNext() ) {
				UIView coinPackView = itr.next();
				final ViewRect coinPackViewRect = new ViewRect(coinPackOffsetX + offsetX, coinPackOffsetY, coinPackGroupWidth, coinPackHeight);
				MLog.d(TAG, "coinPackGroupView rect" + coinPackViewRect.toString());
				if (animated) {
					// Each group animates over 500 ms, and every group's completion runs
					// updateArrowButtons and clears isAnimating.
					AnimationHelper.performFrameAnimation(coinPackView, coinPackViewRect, 500, new AnimationHelper.AnimationCallback()
					{
						public void onComplete() {
							updateArrowButtons();
							isAnimating = false;
						}
					});
				}
				else {
					coinPackView.setFrameRect(coinPackViewRect);
				}
	
				
				//Alpha update
				float coinPackGroupCenter = coinPackGroupWidth /2;
				double coinPackHalfWidth = coinPackWidth /2;
				
				double coinPackOffsetWithMargin = offsetX + (0.5 * coinPackWidth);
				double proxToCenter = Math.abs(coinPackGroupCenter - coinPackOffsetWithMargin);
				double proxToBorder = (coinPackGroupCenter - coinPackHalfWidth);
				
				double newAlpha =  (double) 1;
				if(proxToCenter > proxToBorder)
				{
					newAlpha = Math.max(0.3, (1 - ((proxToCenter - proxToBorder)) / (proxToBorder/2)));
				}
				
				// Scaled by 256, so full opacity passes 256 and the 0.3 floor passes 76.
				int alphaHex = (int) (newAlpha * (double)256);
				coinPackView.setAlpha(alphaHex);
				
				// Set position of next coinpack group
				offsetX += coinPackGroupWidth + coinPackMarginBig;
			}
		}
	}
	
	/**
	 * Clamps first and lays out again only on a real change, so an unchanged clamped position
	 * neither moves views nor runs the animation callback.
	 */
	private void setCurrentCoinPackPos(int pos, boolean animated)
	{
		int temp = putPosInBounds(pos); 
		MLog.d(TAG, "putPosInBounds result: " + temp);
		if(temp != currentCoinPackPos) {
			currentCoinPackPos = temp;
			updateCoinPackPositions(animated);
		}
	}
	
	/**
	 * Called after the first layout and after each animation, so arrow visibility follows
	 * currentCoinPackPos.
	 */
	private void updateArrowButtons()
	{
		if(canMove(false)) {
			leftArrowButton.setVisibility(View.VISIBLE);
		}
		else {
			leftArrowButton.setVisibility(View.INVISIBLE);
		}
		if(canMove(true)) {
			rightArrowButton.setVisibility(View.VISIBLE);
		}
		else {
			rightArrowButton.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Fetches the balance asynchronously and writes it into balanceNum on success. On error the
	 * label keeps its last text, which is "0" until a fetch succeeds.
	 */
	public void updateBalance()
	{
		MLog.d(TAG, "updateBalance");
		Balance.get(new Balance.OnGetBalanceComplete()
			{

				public void onSuccess(int balance, String currency, String currencyIconURL)
				{
					MLog.d(TAG, "GetBalance success");
					balanceNum.setText(String.valueOf(balance));
				}

				public void onError(com.v1.ralnevan.android.Error error)
				{
				}
			});
	}

	public interface OnRefreshBalanceComplete
	{
		void onSuccess();
		void onError(Error error);
	}

}
