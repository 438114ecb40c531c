/*
 * Stand-in for the board platform's com.norletor.commonframework.nfc.NfcUi: the NFC
 * implementations listed under "nfc.$implementations" in the hardware description.
 */
package com.norletor.commonframework.nfc;

import com.norletor.commonframework.hardware.Hardware;

import java.util.ArrayList;
import java.util.List;

public class NfcUi {

    public static List<String> getNfcImplementationsSupported() {
        Hardware.JsonArray implementations = Hardware.arrayValue("nfc.$implementations");
        List<String> result = new ArrayList<>();
        for (int i = 0; i < implementations.length(); i++) {
            result.add(implementations.get(i).asNonNullString());
        }
        return result;
    }
}
