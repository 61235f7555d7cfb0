// Stand-in for Wellbia Xigncode's anti-cheat callback type (not served by any registry).
package com.wellbia.xigncode;

public class XigncodeClientSystem {

    public interface Callback {
        void OnHackDetected(int errorCode, String message);

        void OnLog(String message);

        int SendPacket(byte[] packet);
    }
}
