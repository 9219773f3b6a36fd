/*
 * Checks that CommandExecutorImpl picks a registered command by the path of a sphybrid URL and
 * passes it the parameters from the fragment. The test command copies whatever parameters it
 * receives so they can be compared. An unregistered path must throw UnsupportedCommandException.
 */
package com.ralnevan.ww.a804.RAGNABREAK_Android.command;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.ralnevan.ww.a804.RAGNABREAK_Android.WebGameFrameworkActivity;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CommandExecutorTest {

    @Test
    public void theUrlPathPicksTheCommandAndItsFragmentGivesTheDecodedParameters() throws Exception {
        final Map<String, String> received = new HashMap<>();
        CommandExecutorImpl executor = new CommandExecutorImpl(null);
        executor.register("/purchase_item", new Command() {
            public String getName() {
                return "/purchase_item";
            }

            public String getJSInterface() {
                return "";
            }

            public void execute(WebGameFrameworkActivity activity, Map<String, String> params) {
                received.putAll(params);
            }
        });

        // In the fragment, item_id is percent-decoded to iron sword and qty is 2. flag has no
        // equals sign and cbid is empty, and neither reaches the command.
        executor.execute("sphybrid:///purchase_item#item_id=iron%20sword&qty=2&flag&cbid=");
        Map<String, String> expected = new HashMap<>();
        expected.put("item_id", "iron sword");
        expected.put("qty", "2");
        assertEquals(expected, received);

        assertThrows(UnsupportedCommandException.class, () -> executor.execute("sphybrid:///no_such_command#a=1"));
    }
}
