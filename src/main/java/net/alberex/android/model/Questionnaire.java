/*
 * Three boolean flags, all false until assigned through public fields.
 */
package net.alberex.android.model;

public class Questionnaire {
    public boolean isDriversLicenceWithUser = false;
    public boolean isCarClean = false;
    public boolean isCarDamaged = false;
}
