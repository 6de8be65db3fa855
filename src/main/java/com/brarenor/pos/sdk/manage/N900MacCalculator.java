/*
 * Computes message MACs through the device PIN module with ECB MAC, key management type MKSK and
 * working key slot 101, the index loadWorkKey assigns to the MAC key.
 */
package com.brarenor.pos.sdk.manage;

import com.brarenor.core.MacCalculator;
import com.newland.mtype.module.common.pin.KeyManageType;
import com.newland.mtype.module.common.pin.MacAlgorithm;
import com.newland.mtype.module.common.pin.PinInput;
import com.newland.mtype.module.common.pin.WorkingKey;

public class N900MacCalculator implements MacCalculator {

	private PinInput pinInput;
	
	public N900MacCalculator(PinInput pinInput) {
		this.pinInput = pinInput;
	}
	
	@Override
	public byte[] calcMac(byte[] data) {
		return pinInput.calcMac(MacAlgorithm.MAC_ECB, KeyManageType.MKSK,
				new WorkingKey(101), data).getMac();
	}


}
