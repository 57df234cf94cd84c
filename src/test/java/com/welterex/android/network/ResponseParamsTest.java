/*
 * Checks the static ResponseParams readers on UTF-8 byte bodies: which bodies count as errors, the
 * three error fields, and the envelope's result object.
 */
package com.welterex.android.network;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** How the gateway's envelope is read: error keys versus a result object. */
@RunWith(RobolectricTestRunner.class)
public class ResponseParamsTest {

    private static byte[] b(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    @Test
    public void errorKeysMarkAnError() {
        byte[] error = b("{\"errorCode\":\"ehl.login.001\",\"errorMessage\":\"过期\",\"errorSn\":\"7\"}");
        assertTrue(ResponseParams.isError(error));
        // Any one error key is enough, and errorMessage alone marks an error.
        assertTrue(ResponseParams.isError(b("{\"errorMessage\":\"x\"}")));
        assertEquals("ehl.login.001", ResponseParams.getErrorCode(error));
        assertEquals("过期", ResponseParams.getErrorMessage(error));
        assertEquals("7", ResponseParams.getErrorSn(error));
        // A missing error key reads as null, not as an empty string.
        assertNull(ResponseParams.getErrorMessage(b("{\"errorCode\":\"x\"}")));
    }

    @Test
    public void resultObjectIsNotAnErrorAndUnreadableBodiesAreNeither() {
        byte[] ok = b("{\"result\":{\"success\":\"true\",\"result\":{\"a\":1}}}");
        assertFalse(ResponseParams.isError(ok));
        // resultJson gives the outer result object, the one holding success, not the inner result.
        assertEquals("true", ResponseParams.resultJson(ok).getString("success"));
        assertNull(ResponseParams.resultJson(b("{\"other\":1}")));
        // A body that is not JSON is not an error, and reading it does not throw.
        assertFalse(ResponseParams.isError(b("<html>not json</html>")));
    }
}
