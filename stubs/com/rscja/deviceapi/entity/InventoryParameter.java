package com.rscja.deviceapi.entity;

/**
 * Stand-in for the Chainway UHF reader SDK's inventory settings (a device's SDK, not had here):
 * only whether the phase is wanted.
 */
public class InventoryParameter {
    private ResultData resultData = new ResultData();

    public void setResultData(ResultData resultData) {
        this.resultData = resultData;
    }

    @Override
    public String toString() {
        return "InventoryParameter{needPhase=" + resultData.needPhase + "}";
    }

    public static class ResultData {
        private boolean needPhase;

        public ResultData setNeedPhase(boolean needPhase) {
            this.needPhase = needPhase;
            return this;
        }
    }
}
