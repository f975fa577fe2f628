/*
 * Holds the signed-in user's name, email, phone, district name and foto as final fields that only
 * the constructor sets; each accessor returns its field unchanged.
 */
package com.quatalia.farmxtension.data.model;

/**
 * The signed-in user as the screens read it.
 */
public class User {

    private final String name;
    private final String email;
    private final String phone;
    private final String districtName;
    private final String foto;

    /**
     * The arguments come in the order name, email, phone, districtName, foto, and they are all
     * Strings, so swapping two still compiles; nulls are stored without a check.
     */
    public User(String name, String email, String phone, String districtName, String foto) {
        this.name = name;
        this.email = email;
        this.phone = phone;
        this.districtName = districtName;
        this.foto = foto;
    }

    public String name() {
        return name;
    }

    public String email() {
        return email;
    }

    public String phone() {
        return phone;
    }

    public String districtName() {
        return districtName;
    }

    public String foto() {
        return foto;
    }
}
