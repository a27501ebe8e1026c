/*
 * Holds the configuration a TaxDevice reads and writes through getter and setter pairs, along with
 * stage codes and a listener that reports progress while settings load. EMPTY keeps nothing: each
 * getter builds a new default object or an empty string, and each setter discards its argument.
 */
package com.bralevex.tcbox.taxdevice.api;

import com.bralevex.tcbox.taxdevice.model.EnterpriseInfo;
import com.bralevex.tcbox.taxdevice.model.TaxDiskInfo;
import com.bralevex.tcbox.taxdevice.model.TaxDiskParams;
import com.bralevex.tcbox.taxdevice.model.TaxServerParams;

/**
 * {@link TaxDevice} configuration
 * <p/>
 * <p/>
 * It's used to pass some information to {@link TaxDevice} to customize its behaviors.
 */
public interface TaxDeviceSettings {

    TaxDiskInfo getTaxDiskInfo();

    TaxDiskParams getTaxDeviceParams();

    TaxServerParams getTaxServerParams();

    EnterpriseInfo getEnterpriseInfo();

    String getFpLxDm();

    void setEnterpriseInfo(EnterpriseInfo enterpriseInfo);

    void setTaxDeviceParams(TaxDiskParams params);

    void setTaxDiskInfo(TaxDiskInfo taxDiskInfo);

    void setTaxServerParams(TaxServerParams taxServerParams);

    void setFpLxDm(String fpLxDm);


    TaxDeviceSettings EMPTY = new TaxDeviceSettings() {

        @Override
        public TaxDiskInfo getTaxDiskInfo() {
            // A new object on each call, so changes a caller makes to it never show up in later
            // reads.
            return new TaxDiskInfo();
        }

        @Override
        public TaxDiskParams getTaxDeviceParams() {
            return new TaxDiskParams();
        }

        @Override
        public TaxServerParams getTaxServerParams() {
            return new TaxServerParams();
        }

        @Override
        public EnterpriseInfo getEnterpriseInfo() {
            return new EnterpriseInfo();
        }

        @Override
        public String getFpLxDm() {
            return "";
        }

        @Override
        public void setEnterpriseInfo(EnterpriseInfo info) {

        }

        @Override
        public void setTaxDeviceParams(TaxDiskParams params) {

        }

        @Override
        public void setTaxDiskInfo(TaxDiskInfo taxDiskInfo) {

        }

        @Override
        public void setTaxServerParams(TaxServerParams taxServerParams) {

        }

        @Override
        public void setFpLxDm(String fpLxDm) {
        }
    };

    /**
     * Stage codes in ascending order, 0 for LOAD_START through 6 for LOAD_ENT_INFO, each one above
     * the previous; LOAD_DONE is 100 rather than the next value, 7.
     */
    int LOAD_START      = 0;
    int LOAD_DISK_INFO  = LOAD_START + 1;
    int LOAD_SBZCZT     = LOAD_DISK_INFO + 1;
    int LOAD_TAX_RATES  = LOAD_SBZCZT + 1;
    int LOAD_JKSJ       = LOAD_TAX_RATES + 1;
    int LOAD_FPDM       = LOAD_JKSJ + 1;
    int LOAD_ENT_INFO   = LOAD_FPDM + 1;
    int LOAD_DONE       = 100;

    int ERR_NO_INVOICE = 0x00f70001;

    /**
     * Receives a stage code through what when a load step starts and when it ends; EMPTY answers
     * false to both.
     */
    interface LoadListener {
        boolean onLoadStart(int what);

        boolean onLoadEnd(int what);

        LoadListener EMPTY = new LoadListener() {
            @Override
            public boolean onLoadStart(int what) {
                return false;
            }

            @Override
            public boolean onLoadEnd(int what) {
                return false;
            }
        };
    }
}
