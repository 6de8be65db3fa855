/*
 * Computes a message code by having the device's PinInput module encrypt the given bytes in ECB
 * mode with the standard algorithm, using a fixed working-key index and a fixed eight-byte vector.
 */
package com.brarenor.pos.sdk.manage;

import com.brarenor.core.MessageCalculator;
import com.newland.mtype.module.common.pin.EncryptAlgorithm;
import com.newland.mtype.module.common.pin.PinInput;
import com.newland.mtype.module.common.pin.WorkingKey;

public class N900MessageCalculator implements MessageCalculator {
    private PinInput pinInput;

    public N900MessageCalculator(PinInput pinInput) {
        this.pinInput = pinInput;
    }

    @Override
    public byte[] calcMessage(byte[] message) {
        EncryptAlgorithm encryptAlgorithm = new EncryptAlgorithm(EncryptAlgorithm.KeyMode.ECB, EncryptAlgorithm.ManufacturerAlgorithm.STANDARD);
        WorkingKey workingKey = new WorkingKey(150);
        byte[] xorKey = new byte[]{0, 0, 0, 0, 0, 0, 0, 1};
        // The bytes come straight from PinInput, with no padding or length checks here.
        return pinInput.encrypt(encryptAlgorithm, workingKey, message, xorKey);
    }
}
