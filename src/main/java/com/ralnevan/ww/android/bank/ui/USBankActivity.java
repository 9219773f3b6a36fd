/*
 * Shows a bank screen with the player's balance, a grid of purchasable credit items and a support
 * link, and runs purchases of those items. onCreate takes the inventory, analytics manager and
 * billing factory from the intent or falls back to defaults, binds billing, requests the balance
 * and item list, and lays out the grid. refreshGrid rebuilds the grid on the UI thread from the
 * shared items, errorMessage and columnCount fields whenever items arrive, loading fails or the
 * configuration changes. launch registers a one-shot local broadcast receiver before starting the
 * activity, and onDestroy sends it a DISMISS result.
 */
package com.ralnevan.ww.android.bank.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralnevan.global.android.Ralnevan;
import com.ralnevan.global.android.activity.RalnevanActivity;
import com.ralnevan.global.android.bank.Balance;
import com.ralnevan.global.android.bank.BankCreditInventoryImpl;
import com.ralnevan.global.android.bank.BankCreditItem;
import com.ralnevan.global.android.bank.DefaultBankAnalyticsFactory;
import com.ralnevan.global.android.bank.GoogleResponseHandler;
import com.ralnevan.global.android.bank.IBankAnalyticsManager;
import com.ralnevan.global.android.bank.IBankCreditInventory;
import com.ralnevan.global.android.bank.iab.IMarketBillingServiceFactory;
import com.ralnevan.global.android.lang.Error;
import com.ralnevan.global.android.log.Logger;
import com.ralnevan.global.android.social.util.IRalnevanHttpResponseHandler.OnDialogResponseHandler;
import com.ralnevan.ww.android.social.ui.USFriendPickerActivity.ResultType;
import com.ralnevan.ww.android.util.MessageToast;

import java.util.ArrayList;

public class USBankActivity extends RalnevanActivity {
	private final String tag = "USBankActivity";
	/**
	 * An empty string means no load error; refreshGrid shows this text only while items is still
	 * null.
	 */
	String errorMessage = "";

	IBankCreditInventory inventory;
	/**
	 * Stays null until getItems succeeds, which is how refreshGrid tells "still loading or failed"
	 * from "loaded".
	 */
	ArrayList<BankCreditItem> items;

	/**
	 * Set by refreshGrid: 3 in landscape, 2 in portrait; it drives both the row count and the
	 * portrait/landscape image names.
	 */
	int columnCount;
	IBankAnalyticsManager analytics;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(
				Ralnevan.__private.getLayoutId("ralnevan_bank"));

		TextView title = (TextView) findViewById(Ralnevan.__private.getViewId("topBarText"));
		// The layout text is reparsed as HTML so that markup in the string resource renders as
		// styled text.
		title.setText(Html.fromHtml((String)title.getText()));

		TextView customerSupportLink = (TextView) findViewById(Ralnevan.__private.getViewId("customerSupportLink"));
		
		customerSupportLink.setText(Html.fromHtml((String)customerSupportLink.getText()));
		customerSupportLink.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Uri uri = Uri.parse("http://support.example/help");

				Intent in = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(in);
			}

		});

		Intent myIntent = getIntent();
		// launch puts only "analytics" in the extras, so when started through launch the inventory
		// and factory are null and the defaults below are used.
		inventory = (IBankCreditInventory) myIntent.getSerializableExtra("inventory");
		analytics = (IBankAnalyticsManager) myIntent.getSerializableExtra("analytics");
		IMarketBillingServiceFactory factory = (IMarketBillingServiceFactory) myIntent.getSerializableExtra("factory");


		if (analytics == null) {
			analytics = DefaultBankAnalyticsFactory.getInstance().createAnalyticsManager(
					true, false);
		}
		// Paired with analytics.stop in onDestroy.
		analytics.start();
		
		if (inventory == null) {
			Logger.info(tag, "Intent does not contain IBankCreditInventory instance 'inventory' - using the standard BankCreditInventoryImpl");
			inventory = new BankCreditInventoryImpl(this, new GoogleResponseHandler(), Ralnevan.__private.getBankConfig(), analytics, factory);
		}
		
		// With no factory, the inventory binds billing its own default way; otherwise it binds
		// through the supplied factory.
		if (factory == null)
			inventory.bindToBillingService();
		else
			inventory.bindToBillingService(factory);
		// Receipts whose credit did not complete before are sent again now that billing is bound.
		if (inventory instanceof BankCreditInventoryImpl)
			((BankCreditInventoryImpl) inventory).checkOrphanedReceipt();
		
		// The balance is fetched independently of the item list and fills its label whenever it
		// returns.
		refreshBalance();

		progressDialog = new ProgressDialog(this);
		progressDialog.setTitle(getString(Ralnevan.__private.getStringId("getting_items")));
		progressDialog.setMessage(getString(Ralnevan.__private.getStringId("please_wait")));
		// Not cancelable, so the user waits until getItems reports back; both callbacks and
		// onDestroy dismiss it.
		progressDialog.setCancelable(false);
		progressDialog.show();

		final USBankActivity activity = this;

		inventory.getItems(new IBankCreditInventory.ItemListCallback() {
			@Override
			public void onError(Error error) {
				dismissProgressDialog();

				MessageToast.create(activity,
						getString(Ralnevan.__private.getStringId("bank_get_item_fail")) + ": "
								+ error.getLocalizedDescription()).show();
				// The toast shows the localized description, but the grid shows this non-localized
				// one; items stays null, so refreshGrid renders it as error text.
				errorMessage = error.getDescription();
				analytics.reportIapShowFail("Couldn't get inventory items: "
						+ error.getMessage());

				refreshGrid();
			}

			@Override
			public void onSuccess(ArrayList<BankCreditItem> items) {
				dismissProgressDialog();
				// Clearing errorMessage alongside storing items makes refreshGrid lay out the
				// items instead of an error.
				USBankActivity.this.items = items;
				errorMessage = "";
				refreshGrid();
			}
		});

		// Lay out the balance area and the item grid.
		refreshGrid();
	}

	/**
	 * Null once dismissed, so later dismiss calls do nothing.
	 */
	private ProgressDialog progressDialog;

	/**
	 * Both getItems callbacks and onDestroy call this; the null check and the reset make repeated
	 * calls harmless.
	 */
	final void dismissProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		progressDialog = null;
	}

	@Override
	public void onStop() {
		Logger.warn(tag, "onStop");
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		Logger.warn(tag, "onDestroy");
		analytics.stop();

		// Every destroy broadcasts DISMISS, but the receiver from launch unregisters itself after
		// its first result, so only the first one reaches the handler.
		Intent broadcastIntent = new Intent("USBankActivity.Result");
		ResultType result = ResultType.DISMISS;
		LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(Ralnevan.__private.getContext());
		broadcastIntent.putExtra("resultType", result);
		lbm.sendBroadcast(broadcastIntent);

		// Paired with the billing bind done in onCreate.
		inventory.unbindFromBillingService();

		// A dialog still showing when the activity is destroyed would leak its window, so it is
		// closed here.
		dismissProgressDialog();

		super.onDestroy();
	}

	@Override
	protected void onStart() {
		Logger.warn(tag, "onStart");
		super.onStart();
	}
	
	@Override
	protected void onRestart() {
		Logger.warn(tag, "onRestart");
		super.onRestart();
	}

	private void refreshGrid() {
		// Item callbacks can arrive after the activity started finishing; the views are then left
		// alone.
		if (isFinishing())
			return;
		
		LinearLayout moneyItems = (LinearLayout) findViewById(Ralnevan.__private.getViewId("moneyItems"));
		// post runs the rebuild on the UI thread after pending layout, so item callbacks may call
		// refreshGrid from any thread and layout params are already set.
		moneyItems.post(new Runnable() {
			@Override
			public void run() {

				// If device orientation is landscape, set to horizontal linear layout.
				Display display = ((WindowManager) getSystemService(WINDOW_SERVICE))
						.getDefaultDisplay();

				Boolean isLandscape = getResources().getConfiguration().orientation 
						== Configuration.ORIENTATION_LANDSCAPE;
				Logger.info(tag,"Device orientation: " + getResources().getConfiguration().orientation);

				LinearLayout balanceArea = (LinearLayout) findViewById(Ralnevan.__private.getViewId("balanceArea"));
				LinearLayout balanceAreaRow2 = (LinearLayout) findViewById(
						Ralnevan.__private.getViewId("balanceAreaRow2"));

				// Landscape puts the balance area in one row with 3 item columns; portrait stacks
				// it, lets the second row fill the width and uses 2 columns.
				if (isLandscape) { // Landscape
					balanceArea.setOrientation(LinearLayout.HORIZONTAL);
					balanceAreaRow2.setLayoutParams(new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.WRAP_CONTENT,
								LinearLayout.LayoutParams.WRAP_CONTENT));

					columnCount = 3;
				} else { // Portrait
					
					balanceArea.setOrientation(LinearLayout.VERTICAL);
					balanceAreaRow2.setLayoutParams(new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.FILL_PARENT,
								LinearLayout.LayoutParams.WRAP_CONTENT));
					columnCount = 2;
				}

				ImageView lotsOCoins = (ImageView) findViewById(Ralnevan.__private.getViewId("lotsOCoins"));
				// Yields "bank_lotsocoins" in landscape and "bank_p_lotsocoins" in portrait.
				StringBuilder title1 = new StringBuilder("bank_");
				title1.append(isLandscape ? "" : "p_");
				title1.append("lotsocoins");
				lotsOCoins.setImageResource(Ralnevan.__private.getDrawableId(title1.toString()));

				LinearLayout moneyItems = (LinearLayout) findViewById(Ralnevan.__private.getViewId("moneyItems"));
				// Assumes moneyItems sits inside a RelativeLayout, since the cast fails otherwise.
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) moneyItems.getLayoutParams();
				int margin = params.topMargin + params.bottomMargin;
				int height = display.getHeight() - margin;
				// Example: a display height of 800 with 20 of vertical margins gives height 780
				// and tbPadding 97 (780 × 0.125 = 97.5, truncated), so the bottom padding becomes
				// 107.
				int tbPadding = (int) (height * .125);

				margin = params.leftMargin + params.rightMargin;
				int width = display.getWidth() - margin;
				// Example: a width of 480 minus 20 of margins gives 460 × 0.01 = 4.6, truncated to
				// 4 on each side.
				int lrPadding = (int) (width * .01);
				int tmPadding = isLandscape ? 20 : 40;
				moneyItems.setPadding(lrPadding, tmPadding, lrPadding, tbPadding + 10);

				// Each rebuild starts empty, so repeated calls after loading, failure or rotation
				// do not stack rows.
				moneyItems.removeAllViews();

				// Set money grid.
				if (items == null) {
					// With items null and no error message, the grid stays empty because loading
					// is still in progress.
					if (errorMessage != null
							&& errorMessage.compareTo("") != 0) {
						TextView error = new TextView(USBankActivity.this);
						error.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
						error.setGravity(Gravity.CENTER);
						error.setText("Error: " + errorMessage);
						error.setPadding(7, 7, 7, 7);

						moneyItems.addView(error);
					}
				} else {		
					StringBuilder msg = new StringBuilder("Laying out bank grid with ");
					msg.append(items.size());
					msg.append(" items");
					Logger.info(tag,msg.toString());

					// The grid always has 6 cells: 2 rows of 3 in landscape or 3 rows of 2 in
					// portrait; items past index 5 are not shown.
					int rowCount = 6 / columnCount;
					for (int i = 0; i < rowCount; ++i) {
						StringBuilder row = new StringBuilder("Creating row: ");
						row.append(i);
						Logger.info(tag,row.toString());
						LinearLayout ll = new LinearLayout(USBankActivity.this);
						ll.setOrientation(LinearLayout.HORIZONTAL);
						ll.setLayoutParams(new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.FILL_PARENT,
								LinearLayout.LayoutParams.FILL_PARENT, 1));

						for (int j = 0; j < columnCount; ++j) {
							// Cells are filled row by row; for example, landscape row 1, column 2
							// gives 1 × 3 + 2 = 5.
							int itemIndex = i * columnCount + j;

							if (itemIndex < items.size()) {
								StringBuilder log = new StringBuilder("Adding item at index ");
								log.append(itemIndex);
								log.append("!");
								Logger.info(tag, log.toString());
								BankItemView v = new BankItemView(USBankActivity.this);
								v.priceLabel.setText(items.get(itemIndex).getPrice());
								v.valueLabel.setText(items
										.get(itemIndex).getValue());

								// The image name is 1-based and orientation-specific; portrait
								// index 0 gives "bank_p_moneybtn_1", and landscape index 4 gives
								// "bank_moneybtn_5".
								StringBuilder build = new StringBuilder("bank_");
								build.append(columnCount == 2 ? "p_" : "");
								build.append("moneybtn_");
								build.append(itemIndex + 1);
								String itemImageResource = build.toString();

								RelativeLayout button = (RelativeLayout) v.findViewById(
										Ralnevan.__private.getViewId("bankButton"));
								button.setBackgroundResource(
										Ralnevan.__private.getDrawableId(itemImageResource));

								LinearLayout.LayoutParams viewParams = new LinearLayout.LayoutParams(
										LinearLayout.LayoutParams.FILL_PARENT,
										LinearLayout.LayoutParams.FILL_PARENT, .5f);
								viewParams.setMargins(7, 7, 7, 7);

								v.setLayoutParams(viewParams);

								StringBuilder details = new StringBuilder();
								details.append("Item details: ");
								details.append("Price: " + items.get(itemIndex).getPrice());
								details.append(" Value: " + items.get(itemIndex).getValue());
								details.append(" Image: " + itemImageResource);
								Logger.info(tag,details.toString());

								// These parameters replace the margined ones set above, so spacing
								// around the item comes from the 7-pixel padding set next.
								v.setLayoutParams(new LinearLayout.LayoutParams(
										LinearLayout.LayoutParams.FILL_PARENT, 
										LinearLayout.LayoutParams.FILL_PARENT, .5f));
								v.setPadding(7, 7, 7, 7);

								// The click listener needs its own final reference to the item for
								// this cell.
								final BankCreditItem item = items.get(itemIndex);
								v.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										// Interest is reported on every tap, before the purchase
										// outcome is known.
										analytics.reportIapInterest(item);

										inventory.purchaseItem(USBankActivity.this, item,
												new IBankCreditInventory.PurchaseCallback() {
													@Override
													public void onError(Error error) {
														// Dialogs are built only while the activity is not
														// finishing, since the purchase result can arrive
														// after the user has left.
														if (!isFinishing()) {
															new AlertDialog.Builder(
																	USBankActivity.this)
																.setMessage(error.getLocalizedDescription())
																.setPositiveButton(getString(Ralnevan.__private.getStringId("ok")),
																		new DialogInterface.OnClickListener() {
																			public void onClick(final DialogInterface dialog, int which) {
																				// The dismiss runs through runOnUiThread so it
																				// happens on the UI thread.
																				runOnUiThread(new Runnable() {
																					public void run() {
																						dialog.dismiss();
																					}
																				});
																			}
																		}).show();
														}
													}

													@Override
													public void onSuccess() {
														analytics.reportIapSuccess(item);

														// The system notification is posted even if the
														// activity is finishing; only the in-app dialog and
														// balance refresh below check that.
														NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
														Notification mNotification = new Notification(
																Ralnevan.__private.getDrawableId("bank_coin"),
																getString(Ralnevan.__private.getStringId("bank_notif_ticker")),
																System.currentTimeMillis());
														// Tapping the notification reopens this activity.
														PendingIntent contentIntent = PendingIntent.getActivity(USBankActivity.this, 0,
																new Intent(USBankActivity.this, USBankActivity.class), 0);
														mNotification.flags |= Notification.FLAG_AUTO_CANCEL;
														mNotification.setLatestEventInfo(
																USBankActivity.this,
																getString(Ralnevan.__private.getStringId("bank_notif_title")),
																(getString(Ralnevan.__private.getStringId("bank_notif_message")) + item.getValue()),
																contentIntent);
														// The notification id is read from a string resource
														// and must parse as an integer, or parseInt throws.
														mNotificationManager.notify(Integer.parseInt(getString(Ralnevan.__private.getStringId("notification_id_purchase_complete"))),
																mNotification);

														// In-app notification.
														if (!isFinishing()) {
															new AlertDialog.Builder(
																	USBankActivity.this)
																.setMessage(getString(Ralnevan.__private.getStringId("bank_purchase_success")))
																.setPositiveButton(getString(Ralnevan.__private.getStringId("ok")),
																		new DialogInterface.OnClickListener() {
																			public void onClick(final DialogInterface dialog, int which) {
																				runOnUiThread(new Runnable() {
																					public void run() {
																						dialog.dismiss();
																					}
																				});
																			}
																		}).show();

															// Update the balance amount display.
															refreshBalance();
														}
													}

													@Override
													public void onCancel() {
														if (!isFinishing()) {
															new AlertDialog.Builder(
																	USBankActivity.this)
																.setMessage(getString(Ralnevan.__private.getStringId("bank_purchase_cancelled")))
																.setPositiveButton(getString(Ralnevan.__private.getStringId("ok")),
																		new DialogInterface.OnClickListener() {
																			public void onClick(final DialogInterface dialog, int which) {
																				runOnUiThread(new Runnable() {
																					public void run() {
																						dialog.dismiss();
																					}
																				});
																			}
																		}).show();
														}
													}
												});
									}
								});

								ll.addView(v);
							} else {
								// An empty cell with the same weight keeps the filled cells the
								// same width when fewer than 6 items exist.
								LinearLayout empty = new LinearLayout(USBankActivity.this);
								empty.setLayoutParams(new LinearLayout.LayoutParams(
										LinearLayout.LayoutParams.FILL_PARENT,
										LinearLayout.LayoutParams.FILL_PARENT, .5f));
								ll.addView(empty);
							}
						}

						StringBuilder rowDone = new StringBuilder();
						rowDone.append("Row done: ");
						rowDone.append("children: " + ll.getChildCount());
						rowDone.append(" orientation: " + ll.getOrientation());
						Logger.info(tag,rowDone.toString());

						ll.requestLayout();
						moneyItems.addView(ll);
					}
				}
			}
		});
	}

	/**
	 * Get the balance and update the balance label.
	 */
	public final void refreshBalance() {
		// On error the label shows "-"; on success it shows the integer balance.
		Balance.getBalance(analytics, new Balance.BalanceCallback() {
			@Override
			public void onError(Error error) {
				Logger.info(tag ,"GetBalance error: " + error.toString());
				TextView l = (TextView) findViewById(Ralnevan.__private.getViewId("balanceAmtLabel"));
				l.setText("-");
			}

			@Override
			public void onSuccess(int balance, String currencyLabel,
					String urlPrefix) {
				Logger.info(tag, "GetBalance success");
				TextView l = (TextView) findViewById(Ralnevan.__private.getViewId("balanceAmtLabel"));
				l.setText(String.valueOf(balance));
			}
		});
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Rebuilding swaps between the 3-column and 2-column layouts and their images for the new
		// orientation.
		refreshGrid();
	}

	/**
	 * Starts the bank screen and routes its result to handler. The receiver is registered on the
	 * application context's local broadcast manager before the activity starts, so the DISMISS
	 * sent from onDestroy finds it.
	 */
	public static void launch(final Activity activity, IBankAnalyticsManager bam,
			final OnDialogResponseHandler handler) {

		IntentFilter iff = new IntentFilter();
		iff.addAction("USBankActivity.Result");

		BroadcastReceiver br = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, final Intent intent) {
				// Pass the result on to the dialog response handler.
				final ResultType result = (ResultType) intent.getExtras().get(
						"resultType");
				
				LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(Ralnevan.__private.getContext());
				// Unregistering first makes the receiver one-shot: each launch delivers at most
				// one result to its handler.
				lbm.unregisterReceiver(this);
				// The handler is invoked on the launching activity's UI thread, not on the thread
				// that delivered the broadcast.
				activity.runOnUiThread(new Runnable(){
					@Override 
					public void run(){
						switch (result) {
						case DISMISS:
							handler.onDismiss();
							break;
						case ERROR:
							// The ERROR branch expects the Error itself in the "error" extra of
							// the same intent.
							Error error = (Error) intent.getExtras().get("error");
							handler.onError(error);
							break;
						default:
							break;
						}
					}
				});
			}
		};

		// Uses the same default analytics configuration as onCreate does when no manager is
		// passed.
		if (bam == null)
			bam = DefaultBankAnalyticsFactory.getInstance().createAnalyticsManager(true, false);

		final IBankAnalyticsManager finalbam = bam;
		LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(Ralnevan.__private.getContext());
		lbm.registerReceiver(br, iff);

		Intent intent = new Intent(activity, USBankActivity.class);

		Bundle bundle = new Bundle();
		bundle.putSerializable("analytics", finalbam);

		intent.putExtras(bundle);
		activity.startActivity(intent);
	}



}
