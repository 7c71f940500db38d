/*
 * Empty nested classes that carry no data, so each one signals only through its type.
 */
package com.privotor.academia.lite.eventhandler;

public class Event {

    public static class KidAdded {
    }

    public static class DBChanged {
    }

    public static class ApplyLeave {
    }

    public static class KidChange {
    }
}
