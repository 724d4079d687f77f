package vn.torderix.xworkerbee.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import vn.torderix.xworkerbee.AppTestBase;

public class AppSettingsTest extends AppTestBase {

    @Test
    public void logoutClearsTheUserAndKeepsTheAccountCode() {
        signIn("1");
        AppSettings settings = AppSettings.getInstance();

        settings.logout();

        assertEquals("DEMO", settings.getAccountCode());
        assertNull(settings.getUserId());
        assertNull(settings.getUserCode());
        assertNull(settings.getUserFullName());
        assertNull(settings.getUserUUID());
        assertFalse(settings.isCheckRadius());
    }
}
