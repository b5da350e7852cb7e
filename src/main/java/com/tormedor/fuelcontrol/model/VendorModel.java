package com.tormedor.fuelcontrol.model;

/**
 * One fuel vendor; toString gives its name so an adapter can list it directly.
 */
public class VendorModel {
    String VendorId;
    String VendorName;
    String Rating;
    String TaxId;

    public String getVendorId() {
        return VendorId;
    }

    public void setVendorId(String vendorId) {
        VendorId = vendorId;
    }

    public void setVendorName(String vendorName) {
        VendorName = vendorName;
    }

    public void setRating(String rating) {
        Rating = rating;
    }

    public void setTaxId(String taxId) {
        TaxId = taxId;
    }

    @Override
    public String toString() {
        // Only the name is shown, so two vendors with one name look alike in a list; tell them
        // apart by getVendorId. This is null until setVendorName is called.
        return VendorName;
    }
}
