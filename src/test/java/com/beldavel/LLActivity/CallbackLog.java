/*
 * Used by several test classes: each named callback appends to one shared list, and delivered
 * drains the main Looper first because the proxies post results there.
 */
package com.beldavel.LLActivity;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Callbacks as a Unity script hands them in, each writing its name and what it receives to one
 * log.
 */
public class CallbackLog
{
    private final List<String> entries = new ArrayList<>();

    public ILLLibSetCallback named(final String name) {
        // An entry is the name followed by the bracketed arguments, so no arguments gives
        // "later[]" and (50, true) gives "credits[50, true]".
        return args -> entries.add(name + Arrays.toString(args));
    }

    /** Runs what the proxies posted to the main thread, then returns the log so far. */
    public List<String> delivered() {
        shadowOf(Looper.getMainLooper()).idle();
        return entries;
    }
}
