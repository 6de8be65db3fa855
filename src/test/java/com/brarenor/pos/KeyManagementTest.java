/*
 * Checks key loading between the test bed's host and terminal. Sign-in must leave a MAC key in the
 * terminal that matches the host's. Storing work keys must fail when the host issued none. The AID
 * and CA public key downloads must fill the EMV module with exactly what the host offers. Each
 * test gets a fresh, unsigned PosTestBed and closes it afterwards.
 */
package com.brarenor.pos;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.robolectric.RuntimeEnvironment;

import com.brarenor.pos.sdk.manage.N900MacCalculator;
import com.newland.mtype.module.common.emv.EmvModule;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;

import standin.PosCrypto;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class KeyManagementTest {
    private PosTestBed bed;

    @Before
    public void setUp() throws Exception {
        bed = new PosTestBed(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() throws Exception {
        bed.close();
    }

    @Test
    public void signInLoadsTheWorkKeysTheHostIssued() throws Exception {
        bed.signIn();
        byte[] data = "0200 message block".getBytes(StandardCharsets.US_ASCII);
        // The host computes the expected MAC with its MAC key for this terminal, while the
        // terminal computes it through its PIN input module. Equal bytes mean sign-in loaded the
        // same key.
        byte[] expected = PosCrypto.macEcb(bed.host.terminal(PosTestBed.TERMINAL_ID).macKey(), data);
        assertArrayEquals(expected, new N900MacCalculator(bed.connection.pinInput).calcMac(data));
    }

    @Test
    public void signInWithoutAnActiveMasterKeyGetsNoKeys() throws Exception {
        bed.pos.getN900KeysLoader().storeRSA(bed.manageApi.downLoadRSA());
        bed.pos.getN900KeysLoader().storeMainKey(bed.manageApi.loadMainKey());
        // The RSA key and main key are stored but there was no signIn, so the host issues no work
        // keys and loadWorkKey gives null.
        assertNull(bed.manageApi.loadWorkKey());
        try {
            bed.pos.getN900KeysLoader().storeWorkKey(bed.manageApi.loadWorkKey());
            fail("work keys stored without a sign-in");
        } catch (Exception expected) {
            // Storing that null result fails, and the expected text is the key loader's message
            // for receiving fewer than two keys.
            assertEquals("密钥个数低于2", expected.getMessage());
        }
    }

    @Test
    public void aidAndCaKeyDownloadsFillTheEmvModuleAcrossPages() throws Exception {
        bed.manageApi.loadAidParamter(bed.pos.getN900KeysLoader());
        bed.manageApi.loadICPublicKey(bed.pos.getN900KeysLoader());
        // The EMV module is looked up by name on the connected device, and its lists hold what the
        // downloads stored.
        EmvModule emv = (EmvModule) bed.connection.device.getExModule("EMV_INNERLEVEL2");
        assertEquals(bed.host.aids(), emv.getAids());
        // five keys come in two status pages ('2' then '3'); each passed its SHA-1 check
        assertEquals(bed.host.caKeyIndexes().size(), emv.getCaPublicKeyIds().size());
        // A CA key id is the five-byte RID A000000333 followed by the key index 08.
        assertTrue(emv.getCaPublicKeyIds().contains("A00000033308"));
    }
}
