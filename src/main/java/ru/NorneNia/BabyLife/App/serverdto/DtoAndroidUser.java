/*
 * Describes the signed-in user and the device for the server. Name, email and photo come from the
 * constructor. Device fields, device id and module list are filled only by their setters.
 */
package ru.NorneNia.BabyLife.App.serverdto;

import android.os.Build;

import java.util.List;

public class DtoAndroidUser {
    private String brand;
    private String device;
    private String email;
    private String model;
    private String name;
    private String photoUrl;
    private String product;
    private String display;
    private String release;
    private String deviceId;
    private List<String> modules;
    private int sdk;

    public DtoAndroidUser(String name, String email, String photoUrl) {
        this.name = name;
        this.email = email;
        this.photoUrl = photoUrl;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    /**
     * Copies brand, device, model, product, display, release and SDK level from android.os.Build.
     * Until this is called, those strings stay null and sdk stays 0.
     */
    public void setDeviceInfo() {
        brand = Build.BRAND;
        device = Build.DEVICE;
        model = Build.MODEL;
        product = Build.PRODUCT;
        display = Build.DISPLAY;
        release = Build.VERSION.RELEASE;
        sdk = Build.VERSION.SDK_INT;
    }

    public void setModules(List<String> modules) {
        this.modules = modules;
    }
}
