package com.cybezo.orm.egeiodao;

public class EncryptRepretationTableBeen$Properties {
    public static final Property fileVersionKeyProperty = new Property(0, String.class, "fileVersionKey", true, "FILEVERSIONKEY");
    public static final Property passwordProperty = new Property(1, String.class, "password", false, "PASSWORD");
}
