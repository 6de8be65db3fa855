/*
 * Reads the terminal configuration and service status from the platform that TerminalPlatform
 * installs, and checks the answers when nothing is installed, when a permission is denied and when
 * the platform reports an API version that is not accepted.
 */
package com.telbelia;

import android.app.Application;

import com.telbelia.configuration.TerminalConfiguration;
import com.telbelia.helpers.ApiStatus;
import com.telbelia.helpers.CompatibilityException;
import com.telbelia.helpers.ServiceState;
import com.telbelia.led.LedService;
import com.telbelia.printing.PrintService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TerminalConfigurationTest {

    @Test
    public void readsTheTerminalsConfiguration() {
        TerminalPlatform platform = TerminalPlatform.install();
        // The terminal id is written into the configuration provider, so the reader sees it
        // through the content provider.
        platform.configuration.setTerminalId("TERM-42");
        TerminalConfiguration terminal = TerminalConfiguration.getTerminalConfiguration(platform.app);

        assertEquals("TERM-42", terminal.getTerminalId());
        // The version is never set here, so 2.3.0 is what the provider reports by default; the
        // smart card API status holds INCOMPATIBLE as its only entry.
        assertEquals("2.3.0", terminal.getVersion());
        assertTrue(terminal.isLedApiUsable());
        assertEquals(Collections.singleton(ApiStatus.INCOMPATIBLE), terminal.getSmartCardApiStatus());
        assertTrue(TerminalConfiguration.isTerminalServicesInstalled(platform.app));
        assertEquals(ServiceState.AVAILABLE, TerminalConfiguration.getServiceStatus(LedService.class, platform.app));
    }

    @Test
    public void noPlatformInstalled() {
        // Without install(), no provider or services are registered.
        Application app = RuntimeEnvironment.getApplication();
        assertFalse(TerminalConfiguration.isTerminalServicesInstalled(app));
        assertEquals(ServiceState.UNAVAILABLE, TerminalConfiguration.getServiceStatus(PrintService.class, app));
    }

    @Test
    public void serviceWithoutItsPermission() {
        TerminalPlatform platform = TerminalPlatform.install();
        // install granted the PRINT permission; denying it afterwards makes the registered print
        // service report NO_PERMISSION.
        shadowOf(platform.app).denyPermissions("com.telbelia.permission.PRINT");
        assertEquals(ServiceState.NO_PERMISSION, TerminalConfiguration.getServiceStatus(PrintService.class, platform.app));
    }

    @Test
    public void incompatiblePlatformIsRefused() {
        TerminalPlatform platform = TerminalPlatform.install();
        // With API version 3.0.0 reported, reading the configuration must throw
        // CompatibilityException.
        platform.configuration.setApiVersion("3.0.0");
        try {
            TerminalConfiguration.getTerminalConfiguration(platform.app);
            fail();
        } catch (CompatibilityException expected) {
        }
    }
}
