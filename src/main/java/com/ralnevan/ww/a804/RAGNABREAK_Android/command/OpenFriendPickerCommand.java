package com.ralnevan.ww.a804.RAGNABREAK_Android.command;

import com.ralnevan.global.android.data.User;
import com.ralnevan.global.android.lang.DismissableAPIStatus;
import com.ralnevan.global.android.social.common.Service;
import com.ralnevan.ww.a804.RAGNABREAK_Android.WebGameFrameworkActivity;

import java.util.List;
import java.util.Map;

public class OpenFriendPickerCommand implements Command {
    @Override
    public String getName() {
        return "/open_friend_picker";
    }

    @Override
    public String getJSInterface() {
        // Because of the three slashes the host is empty and the URI path equals getName, which is
        // the key that registerCommand must use.
        return "window.sphybrid.openFriendPicker = function(){ location.href=\"sphybrid://"+getName()+"\"; };";
    }

    @Override
    public void execute(WebGameFrameworkActivity activity, Map<String, String> params) {
        // The params map is not read; the picker is opened with the activity and the fixed value
        // 10.
        Service.openFriendPicker( activity, 10, new Service.IOpenFriendPickerCallback() {
            @Override
            public void onComplete(DismissableAPIStatus dismissableAPIStatus, com.ralnevan.global.android.lang.Error error, List<User> list, List<User> list2) {
                if(dismissableAPIStatus == DismissableAPIStatus.success){

                } else if(dismissableAPIStatus == DismissableAPIStatus.error) {

                } else if(dismissableAPIStatus == DismissableAPIStatus.dismiss) {

                }
            }
        });
    }
}
