/*
 * Pins down the two error paths of ParseErrorHelper. The 1 methods read a messages array from a
 * JSON body and join its entries with ", ". The 2 methods read the body of a failed Retrofit
 * response, where messages is a string, and prefix it with "Error: ". The getParsed methods return
 * the text and the parse methods toast it. In each unreadable case tested, the result falls back
 * to error_try_later.
 */
package com.caldatra.eprodigyfunding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.caldatra.eprodigyfunding.api.ParseErrorHelper;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import retrofit2.Response;

/** The error texts every job shows: ERROR bodies and non-2xx answers. */
public class ParseErrorHelperTest extends AppTestBase {

    private static JsonObject json(String text) {
        return JsonParser.parseString(text).getAsJsonObject();
    }

    private static Response<JsonObject> failed(String body) {
        // Wraps a body in a 400 response, which is the failed shape the 2 methods take.
        return Response.error(400, ResponseBody.create(MediaType.get("application/json"), body));
    }

    @Test
    public void errorBodiesJoinTheirMessagesOrFallBackToTheGenericText() {
        Context context = context();
        String generic = context.getString(R.string.error_try_later);
        assertEquals("Email taken, Name too short",
                ParseErrorHelper.getParsedError1(context, json("{\"messages\":[\"Email taken\",\"Name too short\"]}")));
        // An empty array, an object instead of an array and a missing messages key all give the
        // generic text.
        assertEquals(generic, ParseErrorHelper.getParsedError1(context, json("{\"messages\":[]}")));
        assertEquals(generic, ParseErrorHelper.getParsedError1(context, json("{\"messages\":{\"a\":1}}")));
        assertEquals(generic, ParseErrorHelper.getParsedError1(context, json("{\"status\":\"ERROR\"}")));

        ParseErrorHelper.parseError1(context, json("{\"messages\":[\"Email taken\"]}"));
        assertEquals("Email taken", toast());
        ParseErrorHelper.parseError1(context, json("{\"messages\":[]}"));
        assertEquals(generic, toast());
    }

    @Test
    public void failedAnswersArePrefixedAndUnreadableOnesGetTheGenericText() {
        Context context = context();
        String generic = context.getString(R.string.error_try_later);
        assertEquals("Error: Down", ParseErrorHelper.getParsedError2(context, failed("{\"messages\":\"Down\"}")));
        // A body that is not JSON and an empty messages string both give the generic text.
        assertEquals(generic, ParseErrorHelper.getParsedError2(context, failed("<html>")));
        assertEquals(generic, ParseErrorHelper.getParsedError2(context, failed("{\"messages\":\"\"}")));

        ParseErrorHelper.parseError2(context, failed("{\"messages\":\"Down\"}"));
        assertEquals("Error: Down", toast());
        // A body with only a link is toasted with the generic text and raises no update dialog.
        ParseErrorHelper.parseError2(context, failed("{\"link\":\"market://details?id=x\"}"));
        assertEquals(generic, toast());
        assertNull("a link without messages offers no update", alert());
    }
}
