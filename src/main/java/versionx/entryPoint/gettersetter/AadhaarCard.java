/*
 * Public string fields of one card record, with no accessors or logic.
 */
package versionx.entryPoint.gettersetter;

public class AadhaarCard {
    public String co;
    public String dist, dob, gender, house, lm, loc, name, originalXML, pincode, po, state, subdist, uid, vtc, yob;
}
