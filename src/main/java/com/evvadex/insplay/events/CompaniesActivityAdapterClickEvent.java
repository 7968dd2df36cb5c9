package com.evvadex.insplay.events;

/**
 * A company was tapped in the company list.
 */
public class CompaniesActivityAdapterClickEvent {

    public String companyTitle;
    public int companyId;

    public CompaniesActivityAdapterClickEvent(String companyTitle, int companyId) {
        this.companyTitle = companyTitle;
        this.companyId = companyId;
    }
}
