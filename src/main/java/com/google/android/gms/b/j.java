/*
 * Deprecated logging contract with four message methods and a level getter and setter; e_2.y sets
 * its level from configuration.
 */
package com.google.android.gms.b;

@Deprecated
public interface j {
    @Deprecated
    public void a(String message);

    @Deprecated
    public void b(String message);

    @Deprecated
    public void c(String message);

    @Deprecated
    public void d(String message);

    @Deprecated
    public int e();

    @Deprecated
    public void setLogLevel(int level);
}
