/*
 * A serializable record of a count, a progress value, a code, an expiry date and a promo ID, plus
 * an updated flag that only setUpdated changes. setPromoState copies the five record fields from
 * another instance and leaves updated as it was.
 */
package model;

import java.io.Serializable;
import java.util.Date;

public class ProfileData implements Serializable {

    /**
     * A fixed serial version keeps files written by AppUtils.saveProfile readable after compatible
     * changes to this class.
     */
    private static final long serialVersionUID = 1L;

    private int count;
    private int progress;
    private String code;
    private Date expiry;
    private String promoId;
    private boolean updated;

    public ProfileData() {
    }

    public ProfileData(int count, int progress, String code, Date expiry, String promoId) {
        this.count = count;
        this.progress = progress;
        this.code = code;
        this.expiry = expiry;
        this.promoId = promoId;
    }

    public int getCount() {
        return count;
    }

    public int getProgress() {
        return progress;
    }

    public String getCode() {
        return code;
    }

    public Date getExpiry() {
        return expiry;
    }

    public String getPromoId() {
        return promoId;
    }

    public void setUpdated(boolean updated) {
        this.updated = updated;
    }

    public void setPromoState(ProfileData state) {
        count = state.count;
        progress = state.progress;
        code = state.code;
        // The Date is copied by reference, so both objects then share one mutable Date.
        expiry = state.expiry;
        promoId = state.promoId;
    }
}
