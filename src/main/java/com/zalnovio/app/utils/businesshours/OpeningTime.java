package com.zalnovio.app.utils.businesshours;

import java.util.HashMap;

public class OpeningTime {

    private boolean mIsAlwaysOpen;
    private Double mTimezoneOffset;
    private HashMap<Integer,OpeningDay> mOpeningDaysMap;

    public OpeningTime() {
        mOpeningDaysMap = new HashMap<Integer, OpeningDay>();
    }

    public boolean getAlwaysOpen() {
        return mIsAlwaysOpen;
    }

    public Double getTimezoneOffset() {
        return mTimezoneOffset;
    }

    public HashMap<Integer, OpeningDay> getOpeningDays() {
        return mOpeningDaysMap;
    }

    public boolean isOpenNow() {
        return checkIfOpenNow();
    }

    public void setAlwaysOpen(boolean alwaysOpen) {
        this.mIsAlwaysOpen = alwaysOpen;
    }

    public void setTimezoneOffset(Double tzOffset) {
        this.mTimezoneOffset = tzOffset;
    }

    public void setOpeningDay(OpeningDay openingDay) {
        this.mOpeningDaysMap.put(openingDay.getDay(), openingDay);
    }

    private boolean checkIfOpenNow() {
        return false; //TODO
    }
}
