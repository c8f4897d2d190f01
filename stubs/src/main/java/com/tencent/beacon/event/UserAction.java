package com.tencent.beacon.event;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the analytics SDK: it prints each event with its params and keeps it in events.
 */
public class UserAction {

    public static class Event {
        public final String name;
        public final Map<String, String> params;

        Event(String name, Map<String, String> params) {
            this.name = name;
            this.params = params;
        }
    }

    public static final List<Event> events = new ArrayList<Event>();

    /**
     * Unlike the real SDK, which reports events to its servers, this only prints and records them
     * in memory; it ignores size and realTime and always returns true.
     */
    public static boolean onUserAction(String name, boolean success, long elapse, long size,
            Map<String, String> params, boolean realTime) {
        Map<String, String> copy = new HashMap<String, String>(params);
        System.out.println("UserAction " + name + " success=" + success + " elapse=" + elapse + " " + copy);
        synchronized (events) {
            events.add(new Event(name, copy));
        }
        return true;
    }
}
