package com.dralatix;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    // The one SQL Server of the app; on this machine the stand-in in stubs/ answers here
    public static final String DB_URL = "jdbc:jtds:sqlserver://localhost:1433/schooldb";
    public static final String DB_USER = "admission";
    public static final String DB_PASSWORD = "admission";
}
