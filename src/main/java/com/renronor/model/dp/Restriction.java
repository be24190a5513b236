/*
 * Mutable bean holding terms as two int flags for reservation and refund, plus free-text tips.
 */
package com.renronor.model.dp;

public class Restriction {
    /**
     * Stored as int, not boolean, so any int a caller sets is returned unchanged; unset flags read
     * 0 and special_tips reads null.
     */
    private int is_reservation_required;
    private int is_refundable;
    private String special_tips;

    public int getIs_reservation_required() {
        return is_reservation_required;
    }

    public void setIs_reservation_required(final int is_reservation_required) {
        this.is_reservation_required = is_reservation_required;
    }

    public int getIs_refundable() {
        return is_refundable;
    }

    public void setIs_refundable(final int is_refundable) {
        this.is_refundable = is_refundable;
    }

    public String getSpecial_tips() {
        return special_tips;
    }

    public void setSpecial_tips(final String special_tips) {
        this.special_tips = special_tips;
    }
}
