/*
 * Fetches the current user's profile from "opensocial/people/@me/@self", asking only for the given
 * fields. It builds a User from the response with User.createFromJson and passes request errors
 * through unchanged.
 */
package com.v1.ralnevan.android.us;

import com.v1.ralnevan.android.Error;
import com.v1.ralnevan.android.social.User;
import com.v1.ralnevan.android.social.common.People;

import java.util.HashMap;

import org.json.JSONObject;

public class USCommonPeopleImpl {
    private static String TAG = USCommonPeopleImpl.class.getSimpleName();

    public static void getCurrentUser(User.Field[] fields, final People.OnGetUserComplete onComplete) {
        HashMap<String, String> params = new HashMap<String, String>();

        StringBuffer fieldKeys = new StringBuffer();
        // Joins the field keys with commas and no trailing comma: keys a, b and c give "a,b,c". An
        // empty array sends an empty "fields" value.
        for (int i=0; i<fields.length; i++) {
            if (i != 0) {
                fieldKeys.append(",");
            }
            fieldKeys.append(fields[i].getKey());
        }
        params.put("fields", fieldKeys.toString());

        USSocialPFRequest request = new USSocialPFRequest();

        request.setHttpMethod("GET")
                .setApiMethod("opensocial/people/@me/@self")
                .setParams(params)
                .send(new USSocialPFResponseHandler() {

                    @Override
                    public void onSuccess(JSONObject response) {
                        // The whole response object goes to createFromJson, and the result is
                        // handed on without any check here.
                        User user = User.createFromJson(response);
                        onComplete.onSuccess(user);
                    }

                    @Override
                    public void onError(Error error) {
                        onComplete.onError(error);
                    }
                });
    }
}
