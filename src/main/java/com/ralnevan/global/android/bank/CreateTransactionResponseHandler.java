/*
 * Handles the server's reply to the POST that DebitTransaction.createTransaction sends to create a
 * debit transaction. On success it reads the "id" string, registers the DebitTransaction in
 * Debit.handlersById under that id, and passes the id to the caller through onSuccess2. A server
 * error, or a reply without a readable id, is reported to analytics with an empty transaction id
 * and returned through onError2. The parse failure becomes an INVALID_DATA error.
 */
package com.ralnevan.global.android.bank;

import com.ralnevan.global.android.net.BankHttpResponseHandler;
import com.ralnevan.global.android.lang.Error;
import com.ralnevan.global.android.lang.ErrorMap;
import com.ralnevan.global.android.log.Logger;
import com.ralnevan.ww.android.network.HttpRequest;
import com.ralnevan.ww.android.network.NetworkClient;

import org.json.JSONException;
import org.json.JSONObject;

final class CreateTransactionResponseHandler extends BankHttpResponseHandler
{
    /**
     * Receives the new id or the failure through the TransactionIdCallback methods onSuccess2 and
     * onError2.
     */
    final Debit.TransactionIdCallback callback;

    CreateTransactionResponseHandler(DebitTransaction debitTransaction, NetworkClient httpClient, HttpRequest httprequest, Debit.TransactionIdCallback transactionidcallback)
    {
        super(httpClient, httprequest);
        this.debitTransaction = debitTransaction;
        callback = transactionidcallback;
    }

    final private DebitTransaction debitTransaction;

    @Override
    public void onError(Error error, JSONObject jsonobject)
    {
        Logger.debug("RalnevanJsonHttpResponseHandler", (new StringBuilder("onError ")).append(error.getCode()).toString());
        // The analytics reason concatenates the error message directly onto "server reported
        // error".
        debitTransaction.analytics.reportCreateTransactionFail("", debitTransaction.itemId, (new StringBuilder("server reported error")).append(error.getMessage()).toString());
        callback.onError2(error);
    }

    @Override
    public void onSuccess(JSONObject jsonobj)
    {
        Logger.info("RalnevanJsonHttpResponseHandler", "create - success");
        try
        {
            // getString throws JSONException when "id" is absent, which sends the flow to the
            // catch block below.
            String id = jsonobj.getString("id");
            // register the transaction object under its new id
            Debit.handlersById.put(id, debitTransaction);
            // Registration comes before the callback, so code run from onSuccess2 can already find
            // the DebitTransaction by this id.
            callback.onSuccess2(id);
        }
        catch (JSONException e)
        {
            Logger.info("RalnevanJsonHttpResponseHandler", "create - success exception");
            debitTransaction.analytics.reportCreateTransactionFail("", debitTransaction.itemId, (new StringBuilder("error parsing JSON response")).append(e.getMessage()).toString());
            e.printStackTrace();
            Error err = new Error(ErrorMap.INVALID_DATA, e);
            // The JSONException is kept as the error's cause, and the caller's
            // TransactionIdCallback receives it through onError2.
            callback.onError2(err);
        }
    }
}
