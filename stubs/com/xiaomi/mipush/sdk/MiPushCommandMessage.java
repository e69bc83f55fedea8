// Stand-in for Xiaomi push's MiPushCommandMessage (not served by any registry), written from the app's
// callers: the result of a command (always a success here) with its argument.
package com.xiaomi.mipush.sdk;

public class MiPushCommandMessage {

    private final String mCommand;
    private final String mArgument;

    MiPushCommandMessage(String command, String argument) {
        mCommand = command;
        mArgument = argument;
    }

    @Override
    public String toString() {
        return "MiPushCommandMessage{command=" + mCommand + ", resultCode=0, argument=" + mArgument + "}";
    }
}
