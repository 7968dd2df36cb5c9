/*
 * Shows six fixed top-up amounts as a 3×2 grid of tiles, plus a field for a card number. Tapping a
 * tile checks the typed number and asks the server to start a transfer of that amount, which sends
 * an SMS code. On success, a dialog collects the code and submits it with the returned transaction
 * id; a confirmed send closes the screen. Every request subscription goes into one
 * CompositeDisposable, and the single mDialog reference tracks the open code dialog; onDestroy
 * clears both.
 */
package com.evvadex.insplay.ui.activities.balance_activities;

import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.example.max.insplay.R;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.evvadex.insplay.Utils;
import com.evvadex.insplay.etc.Provider;
import com.evvadex.insplay.network.Request;
import com.evvadex.insplay.network.model.Success;
import com.evvadex.insplay.network.model.balance.Transaction;
import com.evvadex.insplay.ui.activities.abs_activities.AbsToolbarActivity;
import com.evvadex.insplay.ui.views.GridViewItem;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

import okhttp3.ResponseBody;

public class SendToCardActivity extends AbsToolbarActivity implements View.OnClickListener
{
	/**
	 * The open SMS-code dialog, if any. Each create method cancels the previous one before
	 * replacing it, so at most one is shown.
	 */
	AlertDialog mDialog;
	/**
	 * Collects every network subscription so onDestroy can dispose any still pending.
	 */
	CompositeDisposable mDisposables = new CompositeDisposable();
	GridLayout			mGridLayout;
	/**
	 * Amounts in the order they fill the grid cells, row by row.
	 */
	private ArrayList<Integer> 	mCountList;

	/**
	 * Six amounts, exactly enough for the three columns and two rows set in initGridLayout.
	 */
	private ArrayList<Integer> getCardList()
	{
		ArrayList<Integer> result = new ArrayList<>();
		result.add(1000);
		result.add(3000);
		result.add(5000);
		result.add(8000);
		result.add(10000);
		result.add(15000);

		return result;
	}

	private void initGridLayout()
	{
		mCountList = getCardList();

		mGridLayout.removeAllViews();

		mGridLayout.setColumnCount(3);
		mGridLayout.setRowCount(2);

		// Deferred until after layout so getWidth returns the measured width rather than zero.
		mGridLayout.post(new Runnable()
		{
			@Override
			public void run()
			{
				ViewGroup.LayoutParams	params = mGridLayout.getLayoutParams();
				params.width = mGridLayout.getWidth();
				// Height is two thirds of the width, giving three columns by two rows of
				// near-square cells; e.g. a width of 900 gives (int)599.994 = 599.
				params.height = (int)(params.width * 0.66666f);
				mGridLayout.setLayoutParams(params);

				LayoutInflater inflater = LayoutInflater.from(SendToCardActivity.this);
				int	k = 0;
				int	margin = (int)getResources().getDimension(R.dimen.auth_activity_editText_side_margin);

				for (int i = 0; i < 2; i++)
					for (int j = 0; j < 3; j++)
					{
						// Leaves the remaining cells empty if the list holds fewer amounts than
						// the grid has cells.
						if (k >= mCountList.size())
							return;

						GridLayout.LayoutParams cellParams = new GridLayout.LayoutParams();
						GridViewItem gridViewItem = (GridViewItem)inflater.inflate(R.layout.a_grid_phone_item, null);
						// The tag carries the amount as an Integer for onClick to read back. k is
						// post-incremented here, so k - 1 on the count line refers to the same
						// element.
						gridViewItem.setTag(mCountList.get(k++));
						gridViewItem.setOnClickListener(SendToCardActivity.this);
						gridViewItem.setCount(String.valueOf(mCountList.get(k - 1)));
						// Zero size combined with weight 1f in both specs lets GridLayout share
						// the space equally among cells.
						cellParams.width = 0;
						cellParams.height = 0;
						cellParams.setMargins(margin, margin, margin, margin);
						cellParams.columnSpec = GridLayout.spec(j, 1f);
						cellParams.rowSpec = GridLayout.spec(i, 1f);
						mGridLayout.addView(gridViewItem, cellParams);
					}
			}
		});

	}

	private void initViews()
	{
		mGridLayout = (GridLayout)findViewById(R.id.gridLayout);
	}

	/**
	 * Starts a transfer to a card identified by id. A successful reply opens the code dialog with
	 * the returned transaction id. Otherwise timer holds seconds until another send is allowed,
	 * e.g. 125 shows 2 minutes 5 seconds.
	 */
	private void sendCard( final int sum, final int cardId)
	{
		mDisposables.add(new Request(this).sendCardSum(cardId, sum)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(body ->
						{
							Gson gson = new GsonBuilder().create();
							Transaction  result = gson.fromJson(body.string(), Transaction.class);

							if (result.success)
							{
								Utils.toast(this, "Вам отправлено SMS с кодом подтверждения");
								createSmsCardDialog(result.transaction_id, cardId);
							}
							else
							{
								int minutes = result.timer/60;
								int seconds = result.timer%60;
								Toast.makeText(this, "До следующей отправки "+ minutes+" минут "+seconds+" секунд", Toast.LENGTH_SHORT).show();
							}

						},
						throwable -> Utils.error(this, throwable)));
	}

	/**
	 * Same flow as sendCard, but the card is given by the number typed in editText_card, after
	 * removing asterisks and spaces.
	 */
	private void sendCardTemp(final int sum)
	{
		final EditText	editText_card = (EditText)findViewById(R.id.editText_card);
		String cardText = editText_card.getText().toString();
		cardText = cardText.replace("*", "");
		cardText = cardText.replace(" ", "");

		// card number must consist of exactly 16 digits
		if (cardText.length() != 16)
		{
			Utils.toast(this, "Неверный номер карты");
			return;
		}

		// Final copy so the lambdas below can capture it for the code dialog.
		final String cardNumber = cardText;
		mDisposables.add(new Request(this).sendCardSumTemp(cardNumber, sum)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(body ->
						{
							Gson gson = new GsonBuilder().create();
							Transaction  result = gson.fromJson(body.string(), Transaction.class);

							if (result.success)
							{
								Utils.toast(this, "Вам отправлено SMS с кодом подтверждения");
								createSmsCardDialogTemp(result.transaction_id, cardNumber);
							}
							else
							{
								int minutes = result.timer/60;
								int seconds = result.timer%60;
								Toast.makeText(this, "До следующей отправки "+ minutes+" минут "+seconds+" секунд", Toast.LENGTH_SHORT).show();
							}

						},
						throwable -> Utils.error(this, throwable)));
	}

	/**
	 * Builds the dialog that submits the SMS code together with the transaction id and card id. An
	 * empty field only shows a hint and sends nothing.
	 */
	private void createSmsCardDialog(final int transactionId, final int cardId)
	{
		if (mDialog != null)
			mDialog.cancel();

		AlertDialog.Builder b = new AlertDialog.Builder(this);
		final View view = LayoutInflater.from(this).inflate(R.layout.dialog_sms, null);
		view.findViewById(R.id.view_ok).setOnClickListener(v -> {

			final EditText	editText_sms = (EditText)view.findViewById(R.id.editText_sms);

			String	codeText = editText_sms.getText().toString();
			if (codeText.equals(""))
			{
				Utils.toast(SendToCardActivity.this, "Введите код");
			}
			else
			{
				// The text is parsed as an int before the request is built.
				int code = Integer.valueOf(codeText);
				mDisposables.add(new Request(this).sendCardCode(transactionId, cardId, code)
						.subscribeOn(Schedulers.io())
						.observeOn(AndroidSchedulers.mainThread())
						.subscribe(body ->
								{
									Gson gson = new GsonBuilder().create();
									Success result = gson.fromJson(body.string(), Success.class);
									if (result.success)
									{
										Utils.toast(this, "Отправлено");
										Utils.hideKeyboard(this, editText_sms);
										// Only a successful reply closes the dialog and finishes
										// the activity; a reply with success false leaves the
										// dialog open for another attempt.
										mDialog.cancel();
										finish();
									}
								},
								throwable -> Utils.error(this, throwable)));
			}
			});
		b.setView(view);
		mDialog = b.create();
		mDialog.show();
	}

	/**
	 * Identical to createSmsCardDialog except that it confirms with the typed card number instead
	 * of a card id.
	 */
	private void createSmsCardDialogTemp(final int transactionId, final String cardNumber)
	{
		if (mDialog != null)
			mDialog.cancel();

		AlertDialog.Builder b = new AlertDialog.Builder(this);
		final View view = LayoutInflater.from(this).inflate(R.layout.dialog_sms, null);
		view.findViewById(R.id.view_ok).setOnClickListener(v -> {

			final EditText	editText_sms = (EditText)view.findViewById(R.id.editText_sms);

			String	codeText = editText_sms.getText().toString();
			if (codeText.equals(""))
			{
				Utils.toast(SendToCardActivity.this, "Введите код");
			}
			else
			{
				int code = Integer.valueOf(codeText);
				mDisposables.add(new Request(this).sendCardCodeTemp(transactionId, cardNumber, code)
						.subscribeOn(Schedulers.io())
						.observeOn(AndroidSchedulers.mainThread())
						.subscribe(body ->
								{
									Gson gson = new GsonBuilder().create();
									Success result = gson.fromJson(body.string(), Success.class);
									if (result.success)
									{
										Utils.toast(this, "Отправлено");
										Utils.hideKeyboard(this, editText_sms);
										mDialog.cancel();
										finish();
									}
								},
								throwable -> Utils.error(this, throwable)));
			}
		});
		b.setView(view);
		mDialog = b.create();
		mDialog.show();
	}

	@Override
	public void onClick(final View v)
	{
		switch (v.getId())
		{
			// Only grid tiles are handled; their tag is the amount set in initGridLayout.
			case R.id.grid_phone_item:
			{
				sendCardTemp((Integer)v.getTag());
				break;
			}
		}
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState)
	{
		// The theme is applied before setContentView so the inflated layout uses it.
		Utils.setActivityTheme(this);
		setContentView(R.layout.a_activity_send_to_card);

		super.onCreate(savedInstanceState);

		setToolbarTitle("Введите номер карты");
		initViews();
		initGridLayout();
		// Paired with unregister in onDestroy.
		Provider.getInstance().register(this);
	}

	@Override
	protected void onStart(){super.onStart();}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		Provider.getInstance().unregister(this);
		// Disposing pending requests keeps their callbacks from running against a destroyed
		// activity. The dialog is dismissed so its window does not outlive the activity.
		mDisposables.clear();
		if (mDialog != null) mDialog.dismiss();
	}
}
