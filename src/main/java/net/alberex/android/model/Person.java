package net.alberex.android.model;

import java.io.Serializable;

/**
 * Name and mail address of a user. Gson fills the fields from the user JSON, so their names are
 * the JSON keys.
 */
public class Person implements Serializable {

    private String firstName;
    private String lastName;
    private String mailAddress;

    public Person(String firstName, String lastName, String mailAddress) {
        this.firstName = firstName;
        this.lastName = lastName;
        this.mailAddress = mailAddress;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }
}
