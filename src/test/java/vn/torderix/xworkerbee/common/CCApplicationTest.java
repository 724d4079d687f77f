/*
 * Checks the application's uncaught-exception handling. A crash on a background thread must start
 * an email send intent. Its text extra is the full stack trace and its content-annotations extra
 * is the exception message.
 */
package vn.torderix.xworkerbee.common;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import vn.torderix.xworkerbee.AppTestBase;

public class CCApplicationTest extends AppTestBase {

    @Test
    public void crashOnAnyThreadOpensAnEmailComposerWithTheStackTraceAndMessage() throws InterruptedException {
        CCApplication app = (CCApplication) RuntimeEnvironment.getApplication();
        // A separate thread shows that the handler covers threads other than main. join makes sure
        // the crash is handled before the intent is read.
        Thread worker = new Thread(() -> crash());
        worker.start();
        worker.join();

        Intent mail = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("message/rfc822", mail.getType());
        String stack = mail.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(stack, stack.startsWith("java.lang.IllegalStateException: no shift"));
        // The trace must name this helper's frame, proving the whole stack is sent and not just
        // the message.
        assertTrue(stack, stack.contains("CCApplicationTest.crash("));
        assertEquals("no shift", mail.getStringExtra(Intent.EXTRA_CONTENT_ANNOTATIONS));
    }

    private static void crash() {
        throw new IllegalStateException("no shift");
    }
}
