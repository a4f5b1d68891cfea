package com.lanvalin.wearnav;

import java.io.Serializable;

/**
 * One GPS sample received from the phone. Tracks are lists of these, written to tracks.arr with
 * an ObjectOutputStream, so the class is Serializable.
 */
public class MyPoint implements Serializable {
    private static final long serialVersionUID = 1L;

    private final double latitude;
    private final double longitude;
    private final double accuracy;
    private final double altitude;
    private final double heading;
    // milliseconds since the epoch
    private final long time;

    // reserved: the listener service passes 0 here and nothing reads it back.
    public MyPoint(double latitude, double longitude, double accuracy, double altitude, double heading, double reserved, long time) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.accuracy = accuracy;
        this.altitude = altitude;
        this.heading = heading;
        this.time = time;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getAccuracy() {
        return accuracy;
    }

    public double getAltitude() {
        return altitude;
    }

    public double getHeading() {
        return heading;
    }

    public long getTime() {
        return time;
    }
}
